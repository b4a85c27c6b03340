/*
 * Checks the hidden server-URL panel on LoginActivity. Nine taps on the logo leave it hidden; the
 * tenth shows it, prefilled with the stored URL. Confirming a new URL hides the panel and stores
 * it. After CommonUtil.init reloads the settings, the next SMS code request reaches the stub
 * server, which is seen as a code being recorded for the phone.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.WayIn.MOBILE_MANY;
import static com.wellavan.dhcloud.module.login.WayIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.support.util.CommonUtil;

import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logo tapped ten times opens the server-URL panel; the URL entered is stored and the next request goes there. */
@RunWith(RobolectricTestRunner.class)
public class ServerUrlPanelTest extends WayIn.Served {
    /**
     * Stored before the activity starts, so the panel's prefill can be told apart from the stub's
     * URL.
     */
    private static final String RELEASE = "https://app1.order-cloud.example:443";

    @Before
    public void setUp() throws Exception {
        CommonUtil.setServerUrl(RELEASE);
    }

    @Test
    public void urlEnteredIsStoredAndUsedByTheNextRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View panel = login.findViewById(R.id.login_ll_setServerUrl);
        EditText url = login.findViewById(R.id.login_edit_serverUrl);
        for (int i = 0; i < 9; i++) {
            login.findViewById(R.id.login_img_logo).performClick();
        }
        assertTrue(panel.getVisibility() != View.VISIBLE);
        login.findViewById(R.id.login_img_logo).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(RELEASE, url.getText().toString());

        url.setText(server.url());
        login.findViewById(R.id.login_text_ok).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Re-reads the stored settings so that getServerUrl reflects what the panel saved.
        CommonUtil.init();
        assertEquals(server.url(), CommonUtil.getServerUrl());

        ((EditText) login.findViewById(R.id.login_edit_phone)).setText(MOBILE_MANY);
        login.findViewById(R.id.login_text_getVerifyCode).performClick();
        ((BridgeWebView) login.findViewById(R.id.webview_captcha)).handleMessages(String.format(SmsLoginTest.CAPTCHA_SOLVED, 3, 3));
        // The stub records a code only if the request really went to the newly entered URL.
        assertTrue(waitFor(() -> server.smsCodes.containsKey(MOBILE_MANY)));
    }
}
