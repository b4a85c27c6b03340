/*
 * Drives MainActivity through HomeTestSupport against its BackendServer at three installed
 * versions, so the version check reply decides whether the update dialog appears, which buttons it
 * shows and what a tap starts. Each test makes its own HomeTestSupport with the installed version,
 * sets the lease grant, starts the main screen and waits for the dialog found by its notes text.
 * tearDown stops that support after every test. The download path is followed through the progress
 * dialog to the started install intent and the package file written to the cache folder.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.dialogWith;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellavan.dhcloudksffbm.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The version check on start: a newer optional version asks now or later and downloads with
 * progress, then hands the package to the installer; a version the app must have asks with its
 * one button only; the latest version asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /** The notes of 3.3.0 in the stand-in's data, as the dialog shows them. */
    private static final String NOTES = "1. 首页新增商品橱窗\n2. 热卖商品支持分页加载\n3. 修复已知问题\n";

    /**
     * Set inside each test, because the installed version is a constructor argument; tearDown
     * stops whichever instance the test made.
     */
    private HomeTestSupport home;

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void newerVersionDownloadsWithProgressAndInstalls() throws Exception {
        home = new HomeTestSupport("3.2.0");
        home.server.grants.put("lease", true);
        MainActivity main = home.startMain().get();
        // The check answers asynchronously after start, so the test polls until a dialog carrying
        // the notes exists instead of looking for it at once.
        waitFor(() -> dialogWith(NOTES) != null);
        Dialog ask = dialogWith(NOTES);
        // The title is built from the version in the reply, 3.3.0 here, and the second button
        // holds the later text.
        assertEquals("发现新版本V3.3.0", ((TextView) ask.findViewById(R.id.confirm_title)).getText().toString());
        assertEquals(main.getString(R.string.res_msg_upgrade_later),
                ((TextView) ask.findViewById(R.id.button2)).getText().toString());

        // button1 sits in the two-button row; its click opens the progress dialog, which is taken
        // as the latest dialog right after the click.
        ask.findViewById(R.id.button1).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; the download runs off
        // the main thread, so the installer intent only appears later.
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file lands under the external cache dir in download/, named by the version followed
        // by the server's file name. Opening it as a zip and finding AndroidManifest.xml shows a
        // whole package was written, not an error body.
        File apk = new File(main.getExternalCacheDir(), "download/3.3.0dhcloud-3.3.0.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("AndroidManifest.xml") != null);
        }
        assertTrue(install[0].getData().toString().endsWith("3.3.0dhcloud-3.3.0.apk"));
        // The dialog closes after the download; its first TextView, found depth-first, must read a
        // text ending in 100%.
        waitFor(() -> !progress.isShowing());
        assertTrue(((TextView) findText(progress.getWindow().getDecorView())).getText().toString()
                .endsWith("100%"));
    }

    @Test
    public void versionTheAppMustHaveAsksWithOneButton() throws Exception {
        home = new HomeTestSupport("2.9.0");
        home.server.grants.put("lease", true);
        home.startMain();
        waitFor(() -> dialogWith(NOTES) != null);
        Dialog ask = dialogWith(NOTES);
        // For a required version only button3 is visible and the two-button row is GONE, so there
        // is no way to postpone.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.button3).getVisibility());
        assertEquals(View.GONE, ask.findViewById(R.id.confirm_two_buttons).getVisibility());
        assertEquals("立即更新", ((TextView) ask.findViewById(R.id.button3)).getText().toString());

        // the download fails before any file is written: the progress goes away
        home.server.route("/download/dhcloud-3.3.0.apk", call -> new BackendServer.Raw(404, "text/plain", new byte[0]));
        ask.findViewById(R.id.button3).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is shown by the click itself, before the failing 404 reply arrives;
        // the wait then proves the failure closes it.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void latestVersionAsksNothing() throws Exception {
        home = new HomeTestSupport("3.3.0");
        home.server.grants.put("lease", true);
        home.startMain();
        // No dialog only means something once the check call has reached the server; settle then
        // gives the reply time to be handled before both absences are asserted.
        waitFor(() -> home.server.lastCall("/client/checkVersion.action") != null);
        HomeTestSupport.settle(500);
        assertNull(dialogWith(NOTES));
        assertNull(nextStarted());
    }

    /**
     * Searches depth-first in child order and returns the first TextView, the view itself
     * included, or null when the tree holds none.
     */
    private static View findText(View view) {
        if (view instanceof TextView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
