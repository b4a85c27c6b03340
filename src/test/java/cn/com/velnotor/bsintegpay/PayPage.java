/*
 * Starts a local payment gateway server and points the JVM's default HTTPS trust at the gateway's
 * trust store. It then opens an H5 page that can make slopenpay calls. Tests start a payment with
 * pay or open, let main-thread work and network replies finish with await, and read the page's
 * answer with reply. close stops the gateway and restores the previous trust settings; Opened does
 * the setup and close around every test.
 */
package cn.com.velnotor.bsintegpay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import backend.PayApi;

/**
 * A web page in the H5 screen that pays an order through the dealer payment module (its slopenpay
 * bridge call), with the payment gateway's stand-in at its fixed address. The gateway's certificate
 * is trusted for this test only (javax.net.ssl.trustStore; close() puts the JVM's trust back).
 */
final class PayPage {
    /**
     * The app key for every call meant to pass; the checks tests also use it wherever the key
     * itself is not under test.
     */
    static final String APP_KEY = "AK2020SUP01";

    final PayApi gateway;
    final H5ContentActivity h5;
    final PageSide page;
    /**
     * Set by pay to the id of the bridge call it sent; reply waits for an answer carrying this id,
     * so pay must run before reply.
     */
    String callbackId;
    /**
     * Field initialisers run before the constructor body, so these capture the JVM's settings
     * before the constructor replaces them.
     */
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String previousStore = System.getProperty("javax.net.ssl.trustStore");
    private final String previousPassword = System.getProperty("javax.net.ssl.trustStorePassword");

    PayPage() throws Exception {
        // Climbs from this class file to the test-classes directory; the parent of that directory
        // must hold the paygateway folder the gateway starts from.
        File dir = new File(PayPage.class.getResource("PayPage.class").toURI());
        while (!dir.getName().equals("test-classes")) {
            dir = dir.getParentFile();
        }
        gateway = PayApi.start(new File(dir.getParentFile(), "paygateway"));
        System.setProperty("javax.net.ssl.trustStore", gateway.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", gateway.trustStorePassword());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the default trust store, which reads the
        // javax.net.ssl properties just set; setting them afterwards would leave the gateway's
        // certificate untrusted.
        trust.init((KeyStore) null);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Only connections made through HttpsURLConnection's default factory are affected; close
        // puts the previous factory back.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        h5 = PageSide.open("https://dh.example/h5fw/#/_react_/orderPay?isFromApp=1", "订单支付");
        page = PageSide.of(h5);
    }

    /**
     * Stops the gateway first, then undoes the factory and property changes the constructor made.
     */
    void close() {
        gateway.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        restore("javax.net.ssl.trustStore", previousStore);
        restore("javax.net.ssl.trustStorePassword", previousPassword);
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The page asks to pay an order (slopenpay); null leaves an argument out. */
    void pay(String appKey, String dealerCode, String orderId, String payAmount) throws Exception {
        JSONObject args = new JSONObject().put("appKey", appKey).put("dealerCode", dealerCode)
                .put("orderId", orderId).put("payAmount", payAmount);
        callbackId = page.call("slopenpay", args);
    }

    /** The page asks to pay; the payment screen it opens, once the order's pay information is shown. */
    WantToPayActivity open(String dealerCode, String orderId, String payAmount) throws Exception {
        pay(APP_KEY, dealerCode, orderId, payAmount);
        // The payment screen is the next activity the H5 screen started; it is built here and
        // waited on until the gateway's pay information fills get_money.
        WantToPayActivity screen = next(h5, WantToPayActivity.class);
        await(() -> text(screen, ViewIds.get_money).length() > 0);
        return screen;
    }

    /** What the app answered the page's last slopenpay call. */
    JSONObject reply() throws Exception {
        // The page's last sent message may still be an earlier reply, so polling continues until
        // its responseId matches this call's id.
        await(() -> callbackId.equals(page.lastSent().optString("responseId")));
        return new JSONObject(page.lastSent().getString("responseData"));
    }

    /** The screen the given one started, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup runs create, start and resume, so the screen's views exist before tests read them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Taps "next" as a user would, well after the last tap: ClickUtil drops a tap within 500 ms of
     * the last accepted one on the wall clock, so its mark is moved back first.
     */
    static void tapNext(Activity screen) throws Exception {
        Field lastClick = Class.forName("cn.com.velnotor.bsintegpay.util.ClickUtil").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, hence the null target; -1000000 lies far before any wall-clock
        // time. The looper is then advanced a second so that posted work settles.
        lastClick.setLong(null, -1000000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(screen, ViewIds.bt_next);
    }

    /** Types text at the cursor, one key at a time. */
    static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Inserting one character at a time lets input filters and text watchers see each key
            // as typing would; the max guards a selection end of -1 when the field has no cursor.
            field.getText().insert(Math.max(0, field.getSelectionEnd()), String.valueOf(key));
        }
    }

    /** Runs main-thread work until the condition holds, for at most 15 s (the gateway is reached over TLS). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms give the 15 s limit; the looper is idled before every check, and the
        // sleep runs only after a failed one.
        for (int i = 0; i < 750; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** For a test class: the pay page set up before each test and closed after it. */
    public abstract static class Opened {
        protected PayPage pay;

        @Before
        public void openPay() throws Exception {
            pay = new PayPage();
        }

        @After
        public void closePay() {
            pay.close();
        }
    }
}
