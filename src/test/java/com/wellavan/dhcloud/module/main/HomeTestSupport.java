/*
 * Builds the state MainActivity expects after login and holds the helpers that the home tests
 * share. The constructor sets the app version first, then starts BackendServer, stores the
 * session's tokens, the mobile, the image URL and the shop decoration in CommonUtil, builds
 * supplier 0, and clears the popup day keys and the upgrade flag so every test starts with both
 * popups due. startMain hands that supplier to MainActivity in "supplier_info". waitFor, settle
 * and run drive the main looper until a condition holds or time runs out, and count reads the
 * server's recorded calls.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloudksffbm.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.keyvalue.KeyValueStore;
import app.support.util.CommonUtil;
import backend.BackendServer;
import backend.HomeApi;

/**
 * The state the login path leaves for the home screen: the stand-in's session token stored as the
 * login stores it, the chosen supplier (S01) with its menus and shop decoration, the app's version;
 * then MainActivity started as SelectSupplierActivity starts it.
 */
public class HomeTestSupport {

    public static final String MOBILE = "13800138000";

    public final BackendServer server;
    public final BackendServer.Session session;
    public final SelectedSupplier supplier;

    /** At the latest version the stand-in knows (3.3.0): no upgrade dialog. */
    public HomeTestSupport() throws Exception {
        this("3.3.0");
    }

    public HomeTestSupport(String appVersion) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Set before any activity starts, so every version check of the test sees this value.
        info.versionName = appVersion;
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        session = server.issueSession(MOBILE);
        session.supplierId = "S01";
        CommonUtil.setToken(session.token);
        CommonUtil.setTokenExpireTime(session.expireTime);
        CommonUtil.setRefreshToken(session.refreshToken);
        CommonUtil.setRefreshTokenExpireTime(session.refreshExpireTime);
        CommonUtil.setMobile(MOBILE);
        CommonUtil.setImageBaseUrl(server.url() + "/fhImage");
        JsonObject login = server.data.getAsJsonObject("login");
        // toString of the JSON element gives its JSON text, which is the form the setter is given.
        CommonUtil.setShopDecoration(login.get("shopDecoration").toString());
        supplier = supplier(0);
        // An empty key never equals a day number, so both popups count as not yet shown today.
        KeyValueStore.putString("dhcloud_coupon_date", "");
        KeyValueStore.putString("dhcloud_popadvert_date", "");
        CommonUtil.setLastCheckTime(0);
        // A static flag that persists across tests, so it is reset to no forced upgrade.
        DHApplication.forceUpgrade = false;
    }

    /** The i-th supplier of the login data, as the supplier choice answers it. */
    public SelectedSupplier supplier(int i) {
        JsonObject login = server.data.getAsJsonObject("login");
        SelectedSupplier s = new Gson().fromJson(login.getAsJsonArray("suppliers").get(i), SelectedSupplier.class);
        // An empty list rather than null for the system parameters.
        s.setSysParms(new ArrayList<>());
        // The anonymous TypeToken subclass keeps the generic type ArrayList<MenuInfo>, which a
        // class literal cannot express.
        s.setMenuInfo(new Gson().fromJson(HomeApi.menusOf(server, s.getSupplierId()),
                new TypeToken<ArrayList<MenuInfo>>() { }.getType()));
        return s;
    }

    public ActivityController<MainActivity> startMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Passed as a Serializable extra; the login tests read it back with getSerializableExtra.
        intent.putExtra("supplier_info", supplier);
        // setup() runs the lifecycle through resume and returns the controller, so tests can later
        // pause and resume the activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs posted work until the condition holds; fails after 10 s (the home page lays out 500 products). */
    public static void waitFor(BooleanSupplier condition) {
        // fail throws an AssertionError, so a timed-out wait ends the test.
        if (!run(10000, condition)) {
            fail("condition not reached in 10 s");
        }
    }

    /** Runs posted work for a while, for replies on their way. */
    public static void settle(long millis) {
        // The condition never holds, so this always runs for the full time given.
        run(millis, () -> false);
    }

    private static boolean run(long millis, BooleanSupplier until) {
        // The deadline uses the wall clock; the do-while idles at least once even when millis is
        // 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait with false, which waitFor turns into a failure.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        // One last idle and check after the deadline, so work posted during the final sleep still
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
        return until.getAsBoolean();
    }

    /** Taps the home menu with this name. */
    public static void tapMenu(View root, String name) {
        // Only the first match is tapped; its parent is clicked because the name label sits inside
        // the clickable cell.
        for (View cell : cells(root, name)) {
            ((View) cell.getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        fail("no menu " + name);
    }

    private static List<View> cells(View root, String name) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, name, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only grid-name labels, so other views with the same text are never tapped.
        out.removeIf(v -> v.getId() != R.id.page_grid_name);
        return out;
    }

    /** Puts a finger on the home page (stopping any scroll), pulls it down past its header and lets go. */
    public static void pull(View pullScrollView) {
        long t = SystemClock.uptimeMillis();
        // The first DOWN and UP at y=10 stop any scroll; then DOWN at 10, MOVE to 60 and 300, and
        // UP at 300 make a 290-pixel pull, all at x=50.
        float[] ys = {10, 10, 10, 60, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Down time and event time are both t; every event is recycled after it is dispatched.
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0);
            pullScrollView.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString();
    }

    /** The dialog on screen with this message, or null. */
    public static Dialog dialogWith(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.confirm_message);
            // getShownDialogs also lists dialogs shown earlier, so isShowing keeps only the one
            // still on screen.
            if (d.isShowing() && text != null && text.getText().toString().equals(message)) {
                return d;
            }
        }
        return null;
    }

    public int count(String path) {
        // Locks the call list while it is streamed, so the count does not race with calls being
        // recorded.
        synchronized (server.calls) {
            return (int) server.calls.stream().filter(c -> c.path.equals(path)).count();
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Does not wait, unlike WayIn.nextStarted: it returns null at once when nothing is queued,
        // and it removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public void stop() {
        server.stop();
    }

    /** The start most home tests share: a home with the lease granted before each test, stopped after it. */
    public abstract static class LeasedHome {
        protected HomeTestSupport home;

        @Before
        public void startHome() throws Exception {
            home = new HomeTestSupport();
            // The grant is set before any test calls startMain, so the first lease check already
            // passes.
            home.server.grants.put("lease", true);
        }

        @After
        public void stopHome() {
            home.stop();
        }
    }
}
