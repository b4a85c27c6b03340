/*
 * Each test builds PushSupport for one ROM, starts MainActivity, and its resume begins push
 * registration. The test then drives the SDK classes directly: it issues a token or reg id, starts
 * EMHuaWeiPushService with an intent, calls MiPushClient.deliverMessage, or calls
 * PushManager.unregister. It checks the outcome in four places: the backend's recorded calls,
 * DHApplication.pushTokenReported, the "zkpush" log tag and the push log file. All of that state
 * is static, so tearDown must reset it through push.stop before the next test.
 */
package com.wellavan.dhcloud.module.push;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessageService;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zk.push.emui.EMHuaWeiPushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import zk.push.dispatch.PushManager;

/**
 * The push jobs from the home screen's resume: registration and its report to the push API,
 * messages reaching the app's PushCallback and PushLogger, and unregistering, through each
 * channel's stand-in (Huawei HMS, Xiaomi MiPush).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushSupport push;

    @After
    public void tearDown() {
        // Every test sets push, either through start or by building PushSupport itself, so this
        // never sees null; stop clears the ROM, the push implementation, tokens and callbacks for
        // the next test.
        push.stop();
    }

    /**
     * The ROM and the signed-in state are set before MainActivity starts, so its resume already
     * finds them.
     */
    private ActivityController<MainActivity> start(String rom) throws Exception {
        push = new PushSupport(rom);
        return push.home.startMain();
    }

    /**
     * The text must appear both under the logcat tag and in the file; contains means a prefix of a
     * longer message is enough.
     */
    private static boolean logged(String text) throws Exception {
        return ShadowLog.getLogsForTag("zkpush").stream().anyMatch(l -> l.msg.contains(text))
                && PushSupport.logFile().contains(text);
    }

    @Test
    public void huaweiTokenIsReportedAndAnAcceptedReportStopsRegistering() throws Exception {
        push = new PushSupport("EMUI");
        // The token is issued before the home screen starts, so the registration begun on resume
        // can already obtain it.
        HmsInstanceId.issueToken("hms-token-1");
        ActivityController<MainActivity> main = push.home.startMain();

        // The report happens asynchronously, so the test polls the flag rather than asserting at
        // once.
        waitFor(() -> DHApplication.pushTokenReported);
        // Model "2" is the EMUI channel's code in the report, where the MIUI test below expects
        // "1"; only the end of the JSON is checked.
        assertTrue(push.calls(PushSupport.REGISTER).get(0).param("")
                .endsWith("\",\"model\":\"2\",\"token\":\"hms-token-1\",\"userId\":\"30001\"}"));

        // A second resume must not register again once a report was accepted; the loop lets about
        // a second (50 × 20 ms) of background and main-looper work run before counting that
        // REGISTER was still called only once.
        main.pause().resume();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, push.calls(PushSupport.REGISTER).size());
    }

    @Test
    public void miuiRegIdIsReported() throws Exception {
        start("MIUI");

        // Unlike the EMUI case, the reg id arrives only after the home screen has started, through
        // MiPushClient's register result with code 0.
        assertTrue(MiPushClient.deliverRegisterResult(app, 0, "mi-reg-1"));

        waitFor(() -> DHApplication.pushTokenReported);
        assertTrue(push.calls(PushSupport.REGISTER).get(0).param("").contains("\"model\":\"1\",\"token\":\"mi-reg-1\""));
    }

    @Test
    public void huaweiDataMessageIsLoggedAsPassThrough() throws Exception {
        start("EMUI");
        // nanoTime makes the payload unique, so a line that an earlier test left in the log file
        // cannot satisfy logged.
        String data = "{\"title\":\"新品上架\",\"n\":" + System.nanoTime() + "}";

        // The service is created and given the data intent as the system would start it; idle then
        // runs whatever the handling queued on the main looper before the log is checked.
        Robolectric.buildService(EMHuaWeiPushService.class, HmsMessageService.messageIntent(app, data)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // romType=2 marks EMUI; a data message carries no notify or message id, so the log shows 0
        // and null.
        assertTrue(logged("onMessageThrough:Message{notifyID=0, messageID='null', title='新品上架', message='" + data + "', romType=2}"));
    }

    @Test
    public void miuiClickedNotificationIsLoggedAsClicked() throws Exception {
        start("MIUI");
        MiPushClient.deliverRegisterResult(app, 0, "mi-reg-2");
        MiPushMessage message = new MiPushMessage();
        // A unique message id, for the same reason as the nanoTime payload above.
        String id = "mi-msg-" + System.nanoTime();
        message.setMessageId(id);
        message.setContent("{\"title\":\"订单已发货\"}");

        // EVENT_CLICKED makes the delivery a clicked notification rather than an arrived one.
        assertTrue(MiPushClient.deliverMessage(app, message, MiPushClient.EVENT_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the prefix of the logged Message is compared.
        assertTrue(logged("MessageClicked: Message{notifyID=0, messageID='" + id + "', title='订单已发货'"));
    }

    @Test
    public void huaweiUnregisterGivesTheTokenUp() throws Exception {
        // get() yields the activity, which PushManager.unregister takes as its argument.
        MainActivity main = start("EMUI").get();
        // Here the token comes through the service's new-token intent rather than being issued
        // before start.
        Robolectric.buildService(EMHuaWeiPushService.class, HmsMessageService.newTokenIntent(app, "hms-token-2")).create().startCommand(0, 1);
        waitFor(() -> DHApplication.pushTokenReported);
        // Clearing the log makes the wait below see only lines written after the unregister calls.
        ShadowLog.clear();

        // A second unregister and a late message, both before the first unregister ran.
        PushManager.unregister(main);
        PushManager.unregister(main);
        Robolectric.buildService(EMHuaWeiPushService.class, HmsMessageService.messageIntent(app, "{}")).create().startCommand(0, 1);

        // Only completion is checked: if the duplicate unregister or the late message threw, the
        // test would fail before this point.
        waitFor(() -> ShadowLog.getLogsForTag("zkpush").stream().anyMatch(l -> l.msg.equals("onUnRegister  romtype: EMUI")));
        waitFor(() -> {
            try {
                // A token that has been given up reads as empty; an exception counts as not yet,
                // so the wait keeps polling.
                return HmsInstanceId.getInstance(app).getToken("x", "HCM").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void miuiUnregisterEndsTheRegistration() throws Exception {
        MainActivity main = start("MIUI").get();
        MiPushClient.deliverRegisterResult(app, 0, "mi-reg-3");
        // Idle lets the register result's main-looper work finish before the log is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();

        PushManager.unregister(main);
        PushManager.unregister(main);
        // On MIUI one idle is enough for the unregister to complete, so the test asserts directly
        // instead of waiting.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("zkpush").stream().anyMatch(l -> l.msg.equals("onUnRegister  romtype: MIUI")));
        // Once unregistered, a message is no longer delivered, so deliverMessage returns false.
        assertFalse(MiPushClient.deliverMessage(app, new MiPushMessage(), MiPushClient.EVENT_ARRIVED));
    }
}
