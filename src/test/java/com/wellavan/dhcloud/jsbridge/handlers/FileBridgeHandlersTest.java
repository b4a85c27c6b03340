/*
 * Each test starts its own backend, points CommonUtil at it with a fresh session token, and then
 * drives an H5ContentActivity's bridge through PageSide as page script would. The first test
 * chains the file calls so that each step depends on the one before. It checks existence before
 * and after downloadFile, then the view intents that openFile and previewFile start. It then
 * uploads with extra form fields and downloads the stored copy back to compare bytes. The second
 * test shows that an upload address answering an HTML page is reported as failure. JsAuth's fields
 * are static, so setUp sets them afresh for each test.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.support.util.CommonUtil;
import backend.BackendServer;

/** A page's file calls against files the backend serves and an upload it stores. */
@RunWith(RobolectricTestRunner.class)
public class FileBridgeHandlersTest {
    /**
     * A new server per test, stopped in tearDown, so calls and stored uploads never carry over
     * between tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        CommonUtil.setToken(server.issueSession("13800138000").token);
        // Checking is on with an empty list, so only what this test's config grants can pass the
        // permission check.
        JsAuth.enabled = true;
        JsAuth.authList = null;
        PageSide.oneFilesFolder();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageDownloadsOpensPreviewsAndUploadsFiles() throws Exception {
        H5ContentActivity activity = PageSide.open(server.url() + "/h5fw/#/_react_/files", "文件");
        PageSide page = PageSide.of(activity);
        // Only previewFile and uploadFile are listed, yet isExistsFile, downloadFile and openFile
        // succeed below without being listed.
        page.ask("config", new JSONObject("{auth:'false',jsApiList:['previewFile','uploadFile']}"));
        String csvUrl = server.url() + "/h5/files/price-list-2024.csv";
        // The expected bytes are read from the backend's own data: the text of the first entry
        // under h5.files, encoded as UTF-8. The download comparison therefore follows whatever the
        // server serves.
        byte[] csv = server.data.getAsJsonObject("h5").getAsJsonArray("files").get(0).getAsJsonObject()
                .get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        String name = "价目表.csv";

        // This must run before downloadFile, because the "0" shows the file is absent until the
        // download writes it.
        assertEquals("0", page.askJson("isExistsFile", new JSONObject().put("fileName", name)).getString("isExists"));
        JSONObject download = page.askJson("downloadFile",
                new JSONObject().put("fileName", name).put("downloadUrl", csvUrl).put("size", csv.length));
        assertEquals("1", download.getString("code"));
        // The saved path is fileDir plus the name the page gave, not the last segment of the
        // download URL.
        assertEquals(AppDirs.fileDir + name, download.getString("filePath"));
        assertArrayEquals(csv, Files.readAllBytes(new File(AppDirs.fileDir + name).toPath()));
        assertEquals("1", page.askJson("isExistsFile", new JSONObject().put("fileName", name)).getString("isExists"));

        // openFile answers "1" and starts an ACTION_VIEW intent whose type matches the .csv
        // extension.
        assertEquals("1", page.askJson("openFile", new JSONObject().put("filePath", AppDirs.fileDir + name)).getString("code"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/comma-separated-values", view.getType());

        // No name is given here, so the saved copy takes the URL's last segment, order-notice.txt,
        // as the check further down shows.
        JSONObject preview = page.askJson("previewFile",
                new JSONObject().put("url", server.url() + "/h5/files/order-notice.txt").put("size", 0));
        assertEquals("previewFile:ok", preview.getString("errMsg"));
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());
        assert new File(AppDirs.fileDir + "order-notice.txt").exists();

        // The upload is sent under a new name with an orderNo form field, and the reply's data is
        // a JSON string describing what the server stored.
        JSONObject upload = page.askJson("uploadFile", new JSONObject().put("url", server.url() + "/h5/uploadFile.action")
                .put("filePath", AppDirs.fileDir + name).put("name", "新价目表.csv")
                .put("formData", new JSONObject().put("orderNo", "DD20240001")));
        assertEquals("uploadFile:ok", upload.getString("errMsg"));
        JSONObject stored = new JSONObject(upload.getString("data"));
        assertEquals("新价目表.csv", stored.getString("fileName"));
        assertEquals("DD20240001", stored.getString("orderNo"));
        // The uploader is the user the session token was issued for, which shows the token travels
        // with the upload request.
        assertEquals("13800138000", stored.getString("uploader"));
        // Downloading the stored copy's URL under another name must give back the original bytes,
        // closing the round trip.
        JSONObject back = page.askJson("downloadFile", new JSONObject().put("fileName", "back.csv")
                .put("downloadUrl", stored.getString("url")).put("size", csv.length));
        assertEquals("1", back.getString("code"));
        assertArrayEquals(csv, Files.readAllBytes(new File(AppDirs.fileDir + "back.csv").toPath()));
    }

    @Test
    public void uploadFileAnswersFailWhenTheServerSendsAPage() throws Exception {
        // Config without a jsApiList; uploadFile still runs here, so the failure below comes from
        // the server's answer, not from the permission check.
        PageSide page = PageSide.of(PageSide.open(server.url() + "/h5fw/#/_react_/files", "文件"));
        page.ask("config", new JSONObject("{auth:'false'}"));
        File file = new File(AppDirs.fileDir + "a.csv");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "a,b".getBytes(StandardCharsets.UTF_8));
        // This address answers an HTML page instead of an upload result, and the handler must
        // report it as uploadFile:fail.
        JSONObject upload = page.askJson("uploadFile",
                new JSONObject().put("url", server.url() + "/h5fw/upload.html").put("filePath", file.getPath()));
        assertEquals("uploadFile:fail", upload.getString("errMsg"));
    }
}
