/*
 * Builds the shared setup for the mine tests: a BackendServer, the app's server URL pointed at it,
 * a fresh login, and MainActivity started with the supplier reply. It also offers the helpers the
 * tests use to see asynchronous results. waitFor drives the main looper until a condition holds,
 * while dialogTitled, latestDialog and nextStarted read what Robolectric's shadows recorded. Call
 * the constructor first, then startMain, and stop when done.
 */
package com.wellavan.dhcloud.module.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.login.request.MobileLoginRequest;
import com.wellavan.dhcloud.module.login.request.SupplierSelectRequest;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.net.task.RequestExecutor;
import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import backend.BackendServer;

/**
 * Shared setup of the mine tests: the backend stand-in with a user logged in (data.json "login":
 * 13800138000, uid 30001) who chose supplier S01 (customer C101) the way the supplier screen does,
 * and MainActivity started with that supplier (the lease granted, the app at the latest version).
 */
final class MineTestSupport {
    /**
     * The login mobile; tests compare the displayed and stored mobile against it.
     */
    static final String MOBILE = "13800138000";

    /**
     * Started by the constructor and stopped only by stop. Tests use it to read recorded calls and
     * to replace routes.
     */
    final BackendServer server;

    /** Logs in by password through the app's MobileLoginRequest, as the login screen does. */
    MineTestSupport() throws Exception {
        // Set before anything starts, so by default the app reports the latest version.
        // AboutUsTest lowers it after construction.
        setAppVersion("3.3.0");
        server = BackendServer.start();
        server.grants.put("lease", true);
        // The server URL and login data are global app state, so they are pointed at the new
        // server and cleared before logging in.
        CommonUtil.setServerUrl(server.url());
        CommonUtil.clearLoginData();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", MOBILE);
        params.put("password", "dh123456");
        // Blocks until the login reply reaches the handler; the reply itself is not used.
        request(handler -> new MobileLoginRequest(handler, params));
    }

    /** Chooses S01 through the app's SupplierSelectRequest and starts MainActivity with it, as SelectSupplierActivity does. */
    MainActivity startMain() throws Exception {
        // Customer C101 and supplier S01 match the login data. The reply's data is passed to
        // MainActivity as the supplier_info extra.
        HttpSelectSupplierResponse reply = (HttpSelectSupplierResponse) request(
                handler -> new SupplierSelectRequest(handler, "C101", "S01", "T01", 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("supplier_info", reply.getData());
        // setup takes the activity through create, start and resume, so the returned MainActivity
        // is resumed.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The tab buttons are the children of main_tab_layout, and the mine tab is the fourth, at
     * index 3. Changing the tab order breaks every mine test.
     */
    static void openMineTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildAt(3).performClick();
    }

    /** The installed app's version (the manifest names none); the stand-in's latest is 3.3.0. */
    static void setAppVersion(String version) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes versionName into Robolectric's mutable package info for this package, so the app
        // reads this version as its own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** Clicks a view that starts an activity and starts that activity from the intent. */
    static <T extends Activity> T follow(Activity from, int viewId, Class<T> cls) {
        // Earlier intents are cleared first, so the intent checked is the one started by this
        // click.
        clearStarted();
        from.findViewById(viewId).performClick();
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The new activity is built from the exact intent, so any extras the click added reach it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs one app request to completion during setup. The task gets a handler on the main looper
     * whose callback stores msg.obj, and waitFor idles that looper until a non-null reply is
     * stored, failing after 5 s. A reply posted with a null obj therefore times out.
     */
    private static Object request(Function<Handler, RequestTask> task) throws InterruptedException {
        Object[] reply = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = msg.obj;
            return true;
        });
        RequestExecutor.getInstance().execute(task.apply(handler));
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    void stop() {
        server.stop();
    }

    /** Runs posted work until the condition holds (replies arrive on other threads); fails after 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with a 20 ms sleep give the 5 s limit. idle runs the work already posted to
        // the main looper before each check, so a condition that is already true returns without
        // sleeping.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 5 s");
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A dialog on screen with this title, or null. */
    static Dialog dialogTitled(String title) {
        // Shown dialogs stay in this list after they are dismissed, so isShowing is checked too.
        // Dialogs without a confirm_title TextView are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View t = d.findViewById(R.id.confirm_title);
            if (d.isShowing() && t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /** The next activity started anywhere in the app, or null. */
    static Intent nextStarted() {
        // Each call removes the returned intent from the shadow application's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void clearStarted() {
        // Repeats until the queue is empty.
        while (nextStarted() != null) {
            // drop what start-up opened
        }
    }
}
