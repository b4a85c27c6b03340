/*
 * Exercises the token check that runs when the app returns to the foreground, against a
 * BackendServer started for each test. setUp gives the app its first launch and sends it to the
 * background, then stores a newly issued session's token, refresh token and ten-minute lifetime in
 * CommonUtil. Each test sets how close the token is to expiry, restarts the activity so the count
 * goes from zero to one, and checks which screen was started and whether the refresh endpoint was
 * called.
 */
package com.wellavan.dhcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.support.util.CommonUtil;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The token check when the app comes back to the foreground (DHApplication.activityCallbacks),
 * against the backend stand-in. The token lives ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshOnForegroundTest {

    private static final long MINUTE = 60 * 1000L;
    private static final String REFRESH = "/login/refreshToken.action";

    private BackendServer server;
    private BackendServer.Session session;
    private ActivityController<Activity> controller;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        // These static fields outlive a test, so they are reset here; with firstLaunch true, the
        // setup start below is the unchecked first launch.
        DHApplication.activityCount = 0;
        DHApplication.firstLaunch = true;
        // The first start of the app is not checked; then the app goes to the background.
        controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        session = server.issueSession("13800138000");
        CommonUtil.setToken(session.token);
        CommonUtil.setRefreshToken(session.refreshToken);
        CommonUtil.setTokenValidTime(10 * MINUTE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The same expiry is set on the server session and in CommonUtil so both sides agree; clearing
     * the recorded starts leaves only what this return to the foreground triggers.
     */
    private void returnToForegroundWithTokenExpiringIn(long millis) {
        session.expireTime = System.currentTimeMillis() + millis;
        CommonUtil.setTokenExpireTime(session.expireTime);
        shadowOf(app).clearNextStartedActivities();
        controller.start();
    }

    @Test
    public void expiredTokenGoesBackToLogin() throws Exception {
        returnToForegroundWithTokenExpiringIn(-MINUTE);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.wellavan.dhcloud.module.login.LoginActivity", next.getComponent().getClassName());
        Thread.sleep(500);
        assertNull(server.lastCall(REFRESH));
    }

    @Test
    public void tokenPastHalfItsLifetimeIsRefreshed() throws Exception {
        // With four of ten minutes left, six have passed, which is more than half. The loop polls
        // up to 500 times 20 ms until both the token and the expiry time have changed, because the
        // refresh completes on another thread.
        returnToForegroundWithTokenExpiringIn(4 * MINUTE);

        for (int i = 0; i < 500 && (CommonUtil.getToken().equals(session.token)
                || CommonUtil.getTokenExpireTime() == session.expireTime); i++) {
            Thread.sleep(20);
        }
        BackendServer.Session fresh = server.sessions.get(CommonUtil.getToken());
        assertEquals(fresh.expireTime, CommonUtil.getTokenExpireTime());
        assertEquals(fresh.refreshToken, CommonUtil.getRefreshToken());
        assertFalse(server.sessions.containsKey(session.token));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void freshTokenIsLeftAlone() throws Exception {
        // With six minutes left only four have passed, which is under half; the one-second wait
        // gives a refresh, if one were sent, time to reach the server.
        returnToForegroundWithTokenExpiringIn(6 * MINUTE);

        Thread.sleep(1000);
        assertNull(server.lastCall(REFRESH));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
