/*
 * Each test gets a fresh BackendServer and cleared login state from WayIn.Served, and setUp then
 * stores a signed-in session for MOBILE_DEFAULT as an earlier login would. Every test steers the
 * server by changing that session, then launches SplashActivity or SelectSupplierActivity and
 * reads the result from the next started intent, the calls recorded in server.calls and the values
 * stored in CommonUtil. startToMain serves the first three tests and requires that MainActivity is
 * the next started activity and that it carries S02. The setUp steps must follow the server start
 * in the base class, because startServer clears the stored login.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.WayIn.MOBILE_DEFAULT;
import static com.wellavan.dhcloud.module.login.WayIn.nextStarted;
import static com.wellavan.dhcloud.module.login.WayIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.net.task.RequestExecutor;
import app.support.util.CommonUtil;

import backend.BackendServer;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.request.SessionCheckRequest;
import com.wellavan.dhcloud.module.login.request.SupplierSelectRequest;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * At start with a valid token: cache login, or the session check then the supplier select, with
 * the token refreshed first when less than half its lifetime is left; a 401 reply shows the one login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StayingSignedInTest extends WayIn.Served {
    /**
     * The server-side session issued in setUp; tests move its expiry or remove it from
     * server.sessions to choose the reply the app gets.
     */
    private BackendServer.Session session;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place before any activity of the test
        // starts.
        app.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).edit().putString("state", "1").commit();
        // Granted up front so permission checks on the launch path pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        session = WayIn.signedIn(server, MOBILE_DEFAULT, 30002);
        // startToMain expects S02 to reach MainActivity, so the server session carries that
        // supplier id.
        session.supplierId = "S02";
    }

    /** Starts the launcher screen and returns the supplier MainActivity was opened with. */
    private Intent startToMain() throws InterruptedException {
        // setup() runs the lifecycle through resume, and the splash logic then continues on
        // background requests that nextStarted waits for.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // nextStarted idles the main looper for up to about ten seconds and removes the intent it
        // returns from the queue.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("S02", ((SelectedSupplier) main.getSerializableExtra("supplier_info")).getSupplierId());
        return main;
    }

    @Test
    public void cacheFilesLogInWithoutAskingTheServer() throws Exception {
        // Sent directly so its reply writes the "login" cache file; the request runs in the
        // background, hence the polling wait for the file.
        RequestExecutor.getInstance().execute(new SessionCheckRequest(null));
        assertTrue(waitFor(() -> new File(AppDirs.autoCacheDir + "login").exists()));
        // Sent after the session check, in the order the app itself uses, so that the reply writes
        // the "supplier" cache file.
        RequestExecutor.getInstance().execute(new SupplierSelectRequest(null, "C102", "S02", "T02", 1));
        assertTrue(waitFor(() -> new File(AppDirs.autoCacheDir + "supplier").exists()));
        // Snapshot taken after both cache files exist: an unchanged count after the launch shows
        // that the launch read only the cache files.
        int calls = server.calls.size();

        Intent main = startToMain();

        assertTrue(main.getBooleanExtra("cachelogin", false));
        assertEquals(calls, server.calls.size());
        assertTrue(CommonUtil.getModuleMap().containsKey("6"));
    }

    @Test
    public void sessionCheckThenSupplierSelect() throws Exception {
        Intent main = startToMain();

        assertFalse(main.getBooleanExtra("cachelogin", false));
        assertEquals("S02", server.lastCall("/login/selectSupplier.action").param("supplierId"));
        // lastCall gives null for a path never called, so this checks that a token with more than
        // half its lifetime left is not refreshed.
        assertEquals(null, server.lastCall("/login/refreshToken.action"));
        assertTrue(new File(AppDirs.autoCacheDir + "supplier").exists());
    }

    @Test
    public void tokenPastHalfItsLifetimeIsRefreshedFirst() throws Exception {
        // A quarter of the lifetime left is below the half threshold, so the app must refresh
        // before the supplier select.
        session.expireTime = System.currentTimeMillis() + BackendServer.TOKEN_LIFETIME / 4;
        // The app reads the expiry from its own storage, so the stored value is moved as well as
        // the server session.
        CommonUtil.setTokenExpireTime(session.expireTime);

        startToMain();

        assertNotEquals(session.token, CommonUtil.getToken());
        // The refresh retires the old token on the server, so only the new one is valid.
        assertFalse(server.sessions.containsKey(session.token));
        assertEquals(server.sessions.get(CommonUtil.getToken()).expireTime, CommonUtil.getTokenExpireTime());
        // substring(7) drops the seven-character scheme prefix of the Authorization header, which
        // shows that the supplier select already used the new token.
        assertEquals(CommonUtil.getToken(), server.lastCall("/login/selectSupplier.action").header("Authorization").substring(7));
    }

    @Test
    public void unauthorizedReplyShowsTheLoginDialogThenLogin() throws Exception {
        // With its session gone, every call made with the stored token gets the unauthorized
        // reply.
        server.sessions.remove(session.token);
        Intent intent = new Intent().putExtra("from", SelectSupplierActivity.FROM_MAIN);
        Robolectric.buildActivity(SelectSupplierActivity.class, intent).setup();

        // loginDialog is a static field cleared by WayIn.startServer, so only this test's reply
        // can make it non-null.
        assertTrue(waitFor(() -> CommonUtil.loginDialog != null && CommonUtil.loginDialog.isShowing()));
        // button3 of the dialog leads to LoginActivity, and the stored token is cleared to an
        // empty string.
        CommonUtil.loginDialog.findViewById(R.id.button3).performClick();

        assertEquals(LoginActivity.class.getName(), WayIn.started(nextStarted()));
        assertEquals("", CommonUtil.getToken());
    }
}
