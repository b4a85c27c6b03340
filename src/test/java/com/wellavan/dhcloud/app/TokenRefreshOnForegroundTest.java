package com.wellavan.dhcloud.app;

import static app.net.task.RecordingServer.path;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.net.task.RecordingServer;
import app.support.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * The token check when the app comes back to the foreground (DHApplication.activityCallbacks).
 * The token lives ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshOnForegroundTest {

    private static final long MINUTE = 60 * 1000L;

    private RecordingServer server;
    private ActivityController<Activity> controller;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RecordingServer(200, "{\"code\":\"1\"}");
        CommonUtil.setServerUrl(server.url());
        DHApplication.activityCount = 0;
        DHApplication.firstLaunch = true;
        // The first start of the app is not checked; then the app goes to the background.
        controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        CommonUtil.setToken("token1");
        CommonUtil.setRefreshToken("refresh1");
        CommonUtil.setTimeDiff(10 * MINUTE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void returnToForegroundWithTokenExpiringIn(long millis) {
        CommonUtil.setTokenExpireTime(System.currentTimeMillis() + millis);
        shadowOf(app).clearNextStartedActivities();
        controller.start();
    }

    @Test
    public void expiredTokenGoesBackToLogin() throws Exception {
        returnToForegroundWithTokenExpiringIn(-MINUTE);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.wellavan.dhcloud.module.login.LoginActivity", next.getComponent().getClassName());
        Thread.sleep(500);
        for (String request : server.requests) {
            assertNotEquals("/login/refreshToken.action", path(request));
        }
    }

    @Test
    public void tokenPastHalfItsLifetimeIsRefreshed() throws Exception {
        returnToForegroundWithTokenExpiringIn(4 * MINUTE);

        assertEquals("/login/refreshToken.action", path(server.requests.poll(10, TimeUnit.SECONDS)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void freshTokenIsLeftAlone() throws Exception {
        returnToForegroundWithTokenExpiringIn(6 * MINUTE);

        assertNull(server.requests.poll(1, TimeUnit.SECONDS));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
