/*
 * Covers both ways OpenNewsActivity leads to the message page, with PushSupport providing
 * BackendServer and a home helper. The private next helper scans started intents for one class and
 * drops the others. That lets a test follow SplashActivity to MainActivity to H5ContentActivity,
 * building each from the intent the previous one started. The message id enters OpenNewsActivity
 * as msgId and travels onward as messageId.
 */
package com.wellavan.dhcloud.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a pushed message: the notification's target OpenNewsActivity hands the message id to
 * PushNavigator, which opens the message page at once while MainActivity runs, and otherwise
 * starts the app from SplashActivity, whose way in ends in MainActivity opening the page.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPushedMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushSupport push;

    @Before
    public void setUp() throws Exception {
        push = new PushSupport(null);
    }

    @After
    public void tearDown() {
        push.stop();
    }

    /** The next activity of this class the app starts (waiting at most 5 s). */
    private Intent next(Class<?> cls) throws InterruptedException {
        // Intents of other classes are consumed and skipped without sleeping; only an empty queue
        // sleeps. The 250 rounds therefore bound the wait at about 5 s of empty polls.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        fail("no " + cls.getSimpleName() + " started");
        // fail throws an AssertionError, so this return is never reached.
        return null;
    }

    private OpenNewsActivity open(String msgId) {
        // OpenNewsActivity is built with only the msgId extra.
        return Robolectric.buildActivity(OpenNewsActivity.class, new Intent(app, OpenNewsActivity.class)
                .putExtra("msgId", msgId)).setup().get();
    }

    @Test
    public void withMainRunningTheMessagePageOpensAtOnce() throws Exception {
        // MainActivity is running before the message is opened, which is the case where the page
        // opens directly.
        push.home.startMain();

        // In this case OpenNewsActivity must finish itself at once.
        assertTrue(open("M1001").isFinishing());

        String url = next(H5ContentActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith(push.server.url() + "/vue/message/messageDetail?isFromApp=1&id=M1001"));
    }

    @Test
    public void otherwiseTheAppStartsAndMainOpensThePageAfterTheWayIn() throws Exception {
        // The protocol state and the two permissions are set up so that SplashActivity can reach
        // MainActivity in this test.
        app.getSharedPreferences("protocol_setting", 0).edit().putString("state", "1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

        open("M2002");
        Intent splash = next(SplashActivity.class);
        assertEquals("M2002", splash.getStringExtra("messageId"));
        // Each activity is built from the intent the previous one started, so the message id is
        // carried along.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent main = next(MainActivity.class);
        assertEquals("M2002", main.getStringExtra("messageId"));
        Robolectric.buildActivity(MainActivity.class, main).setup();

        String url = next(H5ContentActivity.class).getStringExtra("url");
        // Unlike the running case, the prefix here extends through &t=, so a t parameter must
        // directly follow the id.
        assertTrue(url, url.startsWith(push.server.url() + "/vue/message/messageDetail?isFromApp=1&id=M2002&t="));
    }
}
