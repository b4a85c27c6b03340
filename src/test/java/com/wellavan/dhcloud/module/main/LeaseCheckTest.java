/*
 * The test starts its own HomeTestSupport with no lease grant, so the first start shows the lease
 * hint dialog. Tapping button3 on that dialog starts SelectSupplierActivity with FROM_MAIN_EXPIRES
 * and finishes MainActivity. The grant is then set, a new MainActivity is started, and a pause and
 * resume trigger another lease call, counted with home.count, after which no dialog and no new
 * start may appear.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.dialogWith;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The lease check stays in force: while the supplier's lease is not available the home screen
 * says so and sends the user to the supplier picker; once the lease is granted it stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseCheckTest {

    /**
     * Counted around the pause and resume, so the check made on return can be detected.
     */
    private static final String LEASE = "/user/availableProductDef.action";

    private HomeTestSupport home;

    @Before
    public void setUp() throws Exception {
        home = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void expiredLeaseSendsToSupplierPickerUntilGranted() {
        MainActivity main = home.startMain().get();
        String hint = main.getString(R.string.lease_expires_hint);
        // dialogWith matches only a dialog that is still showing with this message.
        waitFor(() -> dialogWith(hint) != null);
        dialogWith(hint).findViewById(R.id.button3).performClick();
        Intent picker = nextStarted();
        assertEquals(SelectSupplierActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(SelectSupplierActivity.FROM_MAIN_EXPIRES, picker.getStringExtra("from"));
        assertTrue(main.isFinishing());

        // the lease granted: the check on every return to the home screen passes
        home.server.grants.put("lease", true);
        ActivityController<MainActivity> controller = home.startMain();
        // Snapshot taken after the start, so only the call triggered by the resume raises the
        // count.
        int checks = home.count(LEASE);
        controller.pause().resume();
        waitFor(() -> home.count(LEASE) > checks);
        // Gives the reply time to land and any dialog time to appear before the test asserts that
        // there is none.
        HomeTestSupport.settle(500);
        assertNull(dialogWith(hint));
        assertFalse(controller.get().isFinishing());
        // A passing check starts no other screen.
        assertNull(nextStarted());
    }
}
