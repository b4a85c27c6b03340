/*
 * Runs the settings screen against BackendServer. Two rows open web pages whose URLs end with the
 * login's user id 30001. Clear cache is checked by planting files in the web and app cache
 * locations plus a cookie, confirming the dialog, and verifying all of them are gone. The restart
 * step asks the runtime to exit; a temporary SecurityManager records the status and throws
 * instead, so the test can then check that both activities are finishing.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.follow;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.latestDialog;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Permission;

import app.support.util.CommonUtil;

/**
 * Settings from the mine tab: change password and cancel account open their pages; clear
 * cache empties the web and app caches, shows its notice, and its button restarts the app: the
 * activities are finished and the process exit is asked for (refused here so the test JVM lives).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MineTestSupport support;

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void settingsOpenTheAccountPagesAndClearCacheRestarts() throws Exception {
        support = new MineTestSupport();
        MainActivity main = support.startMain();
        MineTestSupport.openMineTab(main);
        SettingListActivity settings = follow(main, R.id.fragment_mine_img_settingList, SettingListActivity.class);

        // The same web page base as the mine tab rows; each route here ends with the logged-in
        // user id.
        String h5 = CommonUtil.getServerUrl() + "/h5fw/#/_react_/";
        settings.findViewById(R.id.setting_rlay_modifypwd).performClick();
        assertEquals(h5 + "loginReset/30001?isFromApp=1", nextStarted().getStringExtra("url"));
        settings.findViewById(R.id.setting_rlay_cancelaccount).performClick();
        assertEquals(h5 + "resetAccount/30001?isFromApp=1", nextStarted().getStringExtra("url"));

        // One file in each place clear cache must empty: the web caches under the cache and files
        // folders, the cookie file in the webview folder, and two AppDirs folders.
        File[] cached = {new File(settings.getCacheDir(), "webviewCache/page.html"),
                new File(settings.getFilesDir(), "webcache/page.html"),
                new File(settings.getDir("webview", Context.MODE_PRIVATE), "Cookies"),
                new File(AppDirs.autoCacheDir, "hotproduct"), new File(AppDirs.logDir, "error.log")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            // Accepts a file left from an earlier run as well as a newly created one.
            assertTrue(f.createNewFile() || f.exists());
        }
        // A cookie for the server URL that must read back as null after clearing.
        CookieManager.getInstance().setCookie(support.server.url(), "JSESSIONID=abc");

        settings.findViewById(R.id.setting_rlay_clearcache).performClick();
        // The first dialog asks for confirmation. After its button1, the latest dialog is the done
        // notice, whose button3 restarts the app.
        assertEquals(settings.getString(R.string.clear_cache_hint),
                ((TextView) latestDialog().findViewById(R.id.confirm_message)).getText().toString());
        latestDialog().findViewById(R.id.button1).performClick();
        for (File f : cached) {
            assertFalse(f.getPath(), f.exists());
        }
        assertNull(CookieManager.getInstance().getCookie(support.server.url()));
        assertEquals(settings.getString(R.string.clear_ok),
                ((TextView) latestDialog().findViewById(R.id.confirm_message)).getText().toString());

        // Stays -1 if no exit is asked for, so the final check tells a missing exit apart from
        // exit status 0.
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing unwinds out of performClick, and the catch below takes that as proof
                // the exit was asked for.
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            latestDialog().findViewById(R.id.button3).performClick();
            fail("the restart did not end the process");
        } catch (SecurityException expected) {
            // the process exit was asked for
        } finally {
            // Restored in finally, so the previous manager is back even if the click fails in some
            // other way.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        // The exception cut the restart short at the exit, so finishing both activities must have
        // happened before it.
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }
}
