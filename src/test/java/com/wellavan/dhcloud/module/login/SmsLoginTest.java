/*
 * Walks LoginActivity's SMS login end to end against the stub server. A malformed number gets a
 * toast and no captcha. A valid number shows the captcha, whose solved-bridge message hides it and
 * sends the code request with the ticket; the countdown then replaces the get-code button until it
 * ends. The code is read from the stub's smsCodes and the login starts SelectSupplierActivity from
 * login. The code is consumed, and the token, refresh token, expiry, user id, image URL and login
 * cache all match the session the server made.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.WayIn.MOBILE_MANY;
import static com.wellavan.dhcloud.module.login.WayIn.nextStarted;
import static com.wellavan.dhcloud.module.login.WayIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.support.util.CommonUtil;
import app.support.util.FileUtils;

import backend.BackendServer;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Login by SMS code. The captcha page's bridge call gives the ticket, the server sends the code
 * (read where the SMS would bring it), the 60 s countdown runs, the login stores the token family.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends WayIn.Served {
    /**
     * A bridge message in the form the captcha page posts it. Both %s take the same number n,
     * giving ticket t-n and randstr r-n, which the tests then look for in the server's calls.
     */
    static final String CAPTCHA_SOLVED = "[{\"handlerName\":\"nativeComponent\",\"callbackId\":\"cb_1\","
            + "\"data\":{\"android\":{\"params\":{\"ticket\":\"t-%s\",\"randstr\":\"r-%s\"}}}}]";

    @Test
    public void codeFromTheServerLogsInAndStoresTheTokenFamily() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.login_edit_phone);
        View captcha = login.findViewById(R.id.lay_captcha);
        TextView getCode = login.findViewById(R.id.login_text_getVerifyCode);
        TextView countdown = login.findViewById(R.id.login_text_timeVerifyCode);

        // A ten-digit number is refused on the spot: a toast appears and the captcha stays hidden.
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals(login.getString(R.string.enter_correct_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, captcha.getVisibility());

        phone.setText(MOBILE_MANY);
        getCode.performClick();
        assertEquals(View.VISIBLE, captcha.getVisibility());
        ((BridgeWebView) login.findViewById(R.id.webview_captcha)).handleMessages(String.format(CAPTCHA_SOLVED, 1, 1));
        assertEquals(View.GONE, captcha.getVisibility());
        assertTrue(waitFor(() -> countdown.getVisibility() == View.VISIBLE));
        assertEquals("t-1", server.lastCall("/login/sendLoginSmsVerifyCode.action").param("ticket"));
        assertEquals(View.GONE, getCode.getVisibility());
        // Reaching 58s shows that the countdown is running and rewriting its text.
        assertTrue(waitFor(() -> countdown.getText().toString().equals(login.getString(R.string.retry) + "(58s)")));
        // The rest of the minute: the countdown's timer runs on the wall clock, so skip to its last second.
        Field seconds = LoginActivity.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);
        // Setting the private counter to 1 lets the next tick end the countdown without waiting
        // out the minute.
        seconds.setInt(login, 1);
        assertTrue(waitFor(() -> getCode.getVisibility() == View.VISIBLE));
        assertEquals(login.getString(R.string.reget_verifyCode), getCode.getText().toString());

        ((EditText) login.findViewById(R.id.login_edit_verifyCode)).setText(server.smsCodes.get(MOBILE_MANY));
        login.findViewById(R.id.login_protocol_check).performClick();
        login.findViewById(R.id.login_text_click).performClick();

        Intent next = nextStarted();
        assertEquals(SelectSupplierActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SelectSupplierActivity.FROM_LOGIN, next.getStringExtra("from"));
        // The stub drops a code once it has been used.
        assertNull(server.smsCodes.get(MOBILE_MANY));
        BackendServer.Session session = server.sessions.get(CommonUtil.getToken());
        assertEquals(MOBILE_MANY, session.mobile);
        assertEquals(session.refreshToken, CommonUtil.getRefreshToken());
        assertEquals(session.expireTime, CommonUtil.getTokenExpireTime());
        // Allowed 2000 ms either side of the server's token lifetime, to cover the time between
        // issue and storage.
        assertEquals(BackendServer.TOKEN_LIFETIME, CommonUtil.getTokenValidTime(), 2000);
        assertEquals(30001, CommonUtil.getUserId());
        assertEquals(server.url() + "/fhImage/", CommonUtil.getImageBaseUrl());
        // The login cache holds the new session's token.
        assertTrue(FileUtils.readString(AppDirs.autoCacheDir + "login", login).contains(session.token));
    }
}
