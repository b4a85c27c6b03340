/*
 * Drives the about screen end to end against BackendServer. A MineTestSupport logs in, the app
 * version is lowered to 3.2.0 so the start-up check offers 3.3.0, and follow opens AboutUsActivity
 * from the mine tab. The single test then walks, in order, through the version rows, a successful
 * and a failed update download, the two agreement rows and the two dial rows. Each step reads its
 * effect from Robolectric's shadows: shown dialogs, started intents, toasts and popups.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.dialogTitled;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.follow;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * About us from the mine tab: the version shown and the newer one the version check found;
 * its update dialog downloads from the stand-in with progress and hands the file to the installer;
 * the agreement pages; the sales hot line and technical support dialed from the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    private MineTestSupport support;

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aboutShowsVersionsUpdatesOpensAgreementsAndDials() throws Exception {
        support = new MineTestSupport();
        // Set after the constructor, which sets 3.3.0, and before startMain, so the app starts
        // older than the 3.3.0 the backend reports.
        MineTestSupport.setAppVersion("3.2.0");
        MainActivity main = support.startMain();
        // The start-up check shows its dialog asynchronously, so the test polls for it, then
        // clicks its button2 so it can go on to the mine tab.
        waitFor(() -> dialogTitled("发现新版本V3.3.0") != null);
        dialogTitled("发现新版本V3.3.0").findViewById(R.id.button2).performClick();
        MineTestSupport.openMineTab(main);
        AboutUsActivity about = follow(main, R.id.fragment_mine_rl_aboutUs, AboutUsActivity.class);

        // The expected text has three spaces between the label and the version, so any change to
        // that spacing fails here.
        assertEquals("订货云   V3.2.0", text(about.getWindow().getDecorView(), R.id.aboutUs_text_version));
        assertEquals("发现新版本V3.3.0!", text(about.getWindow().getDecorView(), R.id.aboutUs_text_versionValue));
        assertTrue(about.findViewById(R.id.aboutUs_text_isNew).isShown());

        // Clicking the check row must bring back a dialog with the same title, and that dialog's
        // button1 must carry the upgrade-now string.
        about.findViewById(R.id.aboutUs_rl_versionCheck).performClick();
        Dialog ask = dialogTitled("发现新版本V3.3.0");
        assertEquals(about.getString(R.string.res_msg_upgrade_now), text(ask.getWindow().getDecorView(), R.id.button1));
        ask.findViewById(R.id.button1).performClick();
        // The latest dialog right after the click is taken as the download progress dialog, and it
        // must be showing while the download runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A one-element array lets the lambda keep the intent it polls for. nextStarted consumes
        // each intent, so the first non-null one is the installer request.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file name is the version followed by the server's file name: 3.3.0 plus
        // dhcloud-3.3.0.apk. The file is saved under the external cache's download folder and must
        // not be empty.
        assertTrue(install[0].getData().toString().endsWith("3.3.0dhcloud-3.3.0.apk"));
        assertTrue(new File(about.getExternalCacheDir(), "download/3.3.0dhcloud-3.3.0.apk").length() > 0);
        // The test waits for the progress dialog to close before changing the route, so the first
        // download is over.
        waitFor(() -> !progress.isShowing());

        // a failed download: the progress goes away and the user is told
        support.server.route("/download/dhcloud-3.3.0.apk", call -> new BackendServer.Raw(404, "text/plain", new byte[0]));
        Thread.sleep(2000); // a second check within 2 s is ignored
        about.findViewById(R.id.aboutUs_rl_versionCheck).performClick();
        dialogTitled("发现新版本V3.3.0").findViewById(R.id.button1).performClick();
        // This is taken right after the click, before the 404 is served, so it is the progress
        // dialog of the failing attempt.
        Dialog failing = ShadowDialog.getLatestDialog();
        waitFor(() -> !failing.isShowing());
        assertEquals(about.getString(R.string.upgrade_download_fail), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.aboutUs_rl_serviceAgreement).performClick();
        // Only the prefix up to t= is compared, so the value appended after it is not pinned.
        assertTrue(nextStarted().getStringExtra("url").startsWith("http://www.vendor-site.example/p-about-1423.html?t="));
        about.findViewById(R.id.aboutUs_rl_privacy).performClick();
        assertTrue(nextStarted().getStringExtra("url").startsWith("http://www.vendor-site.example/p-about-1421.html?t="));

        // These are parallel arrays: the row in rows[i] must dial the number from numbers[i], and
        // each click opens a popup whose relation_button1 shows and dials that number.
        int[] rows = {R.id.aboutUs_rl_salesHotLine, R.id.aboutUs_rl_technicalSupport};
        int[] numbers = {R.string.mobile_sales_hot_line, R.string.mobile_technical_support};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            String number = about.getString(numbers[i]);
            // The button label is the call prefix plus the number from resources, so changing
            // either string changes the expected text.
            assertEquals("呼叫: " + number, text(popup.getContentView(), R.id.relation_button1));
            popup.getContentView().findViewById(R.id.relation_button1).performClick();
            Intent dial = nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + number, dial.getDataString());
            // Dialing must also dismiss the popup. The next pass then reads a fresh popup from the
            // shadow application.
            assertFalse(popup.isShowing());
        }
    }

    /**
     * Reads the text of a TextView under any root, such as a window's decor view or a popup's
     * content view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
