/*
 * Opens the home page from the leased home and waits for the menu grid to hold a view with the
 * given tag. It then taps two menus by name: one must only toast and start nothing, the other must
 * show a one-button dialog that closes on its button and starts nothing.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Menus that run a script: a mini program opened through WeChat (not installed here: its hint),
 * and an alert shown as a one-button dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScriptTest extends HomeTestSupport.LeasedHome {

    @Test
    public void scriptMenusOpenMiniProgramOrAlert() {
        MainActivity main = home.startMain().get();
        PageGridView<?> grid = main.findViewById(R.id.vp_grid_view);
        // The grid is filled from a reply on another thread, so the test waits for a view with
        // that tag to appear.
        waitFor(() -> grid.findViewWithTag("9222293256293082599") != null);

        HomeTestSupport.tapMenu(grid, "小程序商城");
        assertEquals(main.getString(R.string.wx_notinstall), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        HomeTestSupport.tapMenu(grid, "客服热线");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ZKGJ002419),
                ((TextView) alert.findViewById(R.id.confirm_title)).getText().toString());
        assertEquals("客服热线：400-820-8820（工作日 9:00-18:00）", HomeTestSupport.dialogText());
        // button3 is the only button shown; clicking it dismisses the dialog.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.button3).getVisibility());
        alert.findViewById(R.id.button3).performClick();
        assertEquals(false, alert.isShowing());
        assertNull(nextStarted());
    }
}
