/*
 * Each test hands a file call a path that resolves outside fileDir, either by climbing with "../"
 * or by giving an absolute path into autoCacheDir. The handler must refuse it before any network
 * request, which `server.lastCall` returning null confirms. It must also neither create the target
 * nor report a file that really exists there. The page is opened and configured once per test in
 * setUp, and every test uses that same page.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.jsbridge.PageSide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.support.util.CommonUtil;
import backend.BackendServer;

/** File names a page gives stay inside the app's file folder: a name that climbs out is refused. */
@RunWith(RobolectricTestRunner.class)
public class FilePathRuleTest {
    /**
     * A file the backend does serve, so a null lastCall proves the handler refused the call, not
     * that the download failed.
     */
    private static final String NOTICE = "/h5/files/order-notice.txt";
    private BackendServer server;
    private PageSide page;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        CommonUtil.setToken(server.issueSession("13800138000").token);
        page = PageSide.of(PageSide.open(server.url() + "/h5fw/#/_react_/files", ""));
        // A config with no API list, so none of the four calls is refused by the permission check:
        // each refusal below comes from the path rule.
        page.ask("config", new JSONObject().put("auth", "false"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadFileRefusesANameOutsideTheFolder() throws Exception {
        // "../" climbs from fileDir into its sibling autocache folder. The reply is code "0" with
        // the Chinese file-name error message, and no request is sent.
        JSONObject reply = page.askJson("downloadFile", new JSONObject().put("fileName", "../autocache/page-cache.json")
                .put("downloadUrl", server.url() + NOTICE).put("size", 10));
        assertEquals("0", reply.getString("code"));
        assertEquals("文件名称错误", reply.getString("message"));
        assertNull(server.lastCall(NOTICE));
        // Nothing was written at the spot the climbing name pointed to.
        assertFalse(new File(AppDirs.autoCacheDir + "page-cache.json").exists());
    }

    @Test
    public void previewFileRefusesANameOutsideTheFolder() throws Exception {
        // For previewFile the rule applies to the name field, not the URL, and the refusal comes
        // in the errMsg form.
        JSONObject reply = page.askJson("previewFile", new JSONObject().put("url", server.url() + NOTICE)
                .put("name", "../../shared_prefs/notice.xml").put("size", 10));
        assertEquals("previewFile:fail,filename is error", reply.getString("errMsg"));
        assertNull(server.lastCall(NOTICE));
    }

    @Test
    public void uploadFileAndOpenFileRefuseAPathOutsideTheFolder() throws Exception {
        File cache = new File(AppDirs.autoCacheDir + "menu-cache.json");
        cache.getParentFile().mkdirs();
        cache.createNewFile();
        // This is an absolute path to a file that really exists in autoCacheDir. uploadFile
        // refuses it even so, and so does openFile with code "0".
        JSONObject reply = page.askJson("uploadFile", new JSONObject().put("url", server.url() + "/h5/uploadFile.action")
                .put("filePath", cache.getPath()));
        assertEquals("uploadFile:fail,url or filePath is error", reply.getString("errMsg"));
        assertNull(server.lastCall("/h5/uploadFile.action"));
        assertEquals("0", page.askJson("openFile", new JSONObject().put("filePath", cache.getPath())).getString("code"));
    }

    @Test
    public void isExistsFileDoesNotSeeFilesOutsideTheFolder() throws Exception {
        // secret.txt sits in fileDir's parent, exactly where "../secret.txt" resolves. isExists
        // answering "0" despite the file existing shows the lookup stays inside the folder.
        File outside = new File(new File(AppDirs.fileDir).getParentFile(), "secret.txt");
        new File(AppDirs.fileDir).mkdirs();
        outside.createNewFile();
        JSONObject reply = page.askJson("isExistsFile", new JSONObject().put("fileName", "../secret.txt"));
        assertEquals("0", reply.getString("isExists"));
    }
}
