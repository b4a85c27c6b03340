/*
 * Uploads the log from settings to a LogService started for each test over HTTPS. The JVM trusts
 * its certificate through the javax.net.ssl trust store properties, which are set before the test
 * and cleared after it. The test writes a known line with FileLogger, then checks the one upload
 * the service recorded: its cmd, key and param headers and its zipped body. After the service is
 * stopped, a second upload must fail without adding to the count. Results are read from the
 * message of the latest ConfirmDialog, polled with waitFor.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.follow;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.latestDialog;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipInputStream;

import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import backend.LogService;

/**
 * Upload the log from the mine tab's settings: the zipped log is posted over HTTPS to the
 * log service at its fixed address (its stand-in on 127.0.0.1:443, whose certificate this test
 * makes with keytool in the build folder and trusts for this JVM); the stand-in keeps it and the
 * success dialog shows; with the service gone the failure dialog shows.
 * The app's HTTP client fixes its trusted certificates when first used in a Robolectric sandbox,
 * so this class runs in a sandbox of its own (the instrumented package named below holds no class).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wellavan.dhcloud.module.mine.ownsandbox")
public class UploadLogTest {

    private LogService logService;
    private MineTestSupport support;

    @Before
    public void startLogService() throws Exception {
        // The parent of robolectric.properties' parent folder on the test classpath is taken as
        // the build folder. The service keeps its files in logservice there.
        File buildDir = new File(UploadLogTest.class.getClassLoader().getResource("robolectric.properties").toURI())
                .getParentFile().getParentFile();
        logService = LogService.start(new File(buildDir, "logservice"));
        // Together these three properties give JSSE the service's store, its password and its
        // PKCS12 format.
        System.setProperty("javax.net.ssl.trustStore", logService.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", logService.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void tearDown() {
        logService.stop();
        // Cleared so that later classes in the same JVM do not inherit this trust store.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        support.stop();
    }

    @Test
    public void logIsPostedToTheLogServiceThenFailsWhenItIsGone() throws Exception {
        // Written before setup, so the uploaded zip must contain this line.
        FileLogger.logError("mine upload check");
        support = new MineTestSupport();
        MainActivity main = support.startMain();
        MineTestSupport.openMineTab(main);
        SettingListActivity settings = follow(main, R.id.fragment_mine_img_settingList, SettingListActivity.class);
        UploadLogActivity upload = follow(settings, R.id.setting_rlay_uploadlog, UploadLogActivity.class);

        upload.findViewById(R.id.uploadlog_text_upload).performClick();
        assertEquals(upload.getString(R.string.upload_log_submit_hint), message(latestDialog()));
        // button1 of the confirm dialog sends the upload.
        latestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> upload.getString(R.string.upload_log_suc).equals(message(latestDialog())));

        // Exactly one upload must have been recorded, so a repeated post fails here.
        assertEquals(1, logService.uploads.size());
        LogService.Upload got = logService.uploads.get(0);
        assertEquals("UPLOADLOG", got.headers.get("cmd"));
        // The key header is MIME Base64 text of fields joined by |, which includes T01, the value
        // given to SupplierSelectRequest.
        assertEquals("dinghuo_T01|王小明|-1|-1|-1",
                new String(Base64.getMimeDecoder().decode(got.headers.get("key")), StandardCharsets.UTF_8));
        // param is a semicolon-joined list of key="value" pairs: the OS release, the login mobile
        // and the app's version code.
        assertEquals("os=\"Android " + Build.VERSION.RELEASE + "\";mobile=\"" + MineTestSupport.MOBILE
                + "\";versioncode=\"" + CommonUtil.getVersionCode() + "\"", got.headers.get("param"));
        // zipText joins the text of all entries, so the line is found whichever entry holds it.
        assertTrue(zipText(got.body).contains("mine upload check"));

        logService.stop();
        // button3 of the success dialog is pressed before the second upload, which runs with the
        // service stopped.
        latestDialog().findViewById(R.id.button3).performClick();
        upload.findViewById(R.id.uploadlog_text_upload).performClick();
        latestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> upload.getString(R.string.upload_log_fail).equals(message(latestDialog())));
        // Still one, so the failed attempt was not recorded.
        assertEquals(1, logService.uploads.size());
    }

    private static String message(Dialog dialog) {
        // Returns null unless the dialog is a ConfirmDialog that is showing, so waitFor keeps
        // polling while some other dialog or a closed one is latest.
        return dialog instanceof ConfirmDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString() : null;
    }

    /**
     * Reads every entry in order and decodes each as UTF-8; a body with no entries yields an empty
     * string.
     */
    private static String zipText(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            while (in.getNextEntry() != null) {
                text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
