/*
 * Drives LoginActivity's password login against the stub server. Each of three wrong passwords
 * raises the stored login_errorcount by one and shows the server's error toast. The fourth attempt
 * is held behind the captcha, and the bridge message that solves it sends the login on. Because
 * the user has a default supplier, supplier choice is skipped and MainActivity starts with the
 * supplier and its filtered menus. A second test checks that the register and forgot-password
 * links open H5 pages on the server's URL.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.WayIn.MOBILE_DEFAULT;
import static com.wellavan.dhcloud.module.login.WayIn.nextStarted;
import static com.wellavan.dhcloud.module.login.WayIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.store.keyvalue.KeyValueStore;
import app.support.util.CommonUtil;

import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login by password; after three failed logins the captcha comes first. The user has a default
 * supplier, so the login goes straight on to MainActivity. The register and forgot-password links.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends WayIn.Served {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void threeFailuresBringTheCaptchaFirst() throws Exception {
        // Switches the form to password login before it is filled.
        login.findViewById(R.id.tv_pwdlogin).performClick();
        ((EditText) login.findViewById(R.id.login_edit_phone)).setText(MOBILE_DEFAULT);
        EditText pwd = login.findViewById(R.id.login_edit_pwd);
        // The protocol box is ticked once, before any attempt, so every click below sends a login.
        login.findViewById(R.id.login_protocol_check).performClick();
        View captcha = login.findViewById(R.id.lay_captcha);
        for (int i = 1; i <= 3; i++) {
            pwd.setText("wrong" + i);
            login.findViewById(R.id.login_text_click).performClick();
            // Copied into an effectively final local so the lambda can capture it; the loop
            // variable itself cannot be captured.
            long failures = i;
            // waitFor is used because the count is written only after the server has answered.
            assertTrue(waitFor(() -> KeyValueStore.getLong("login_errorcount", 0L) == failures));
            assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        }

        pwd.setText("dh654321");
        login.findViewById(R.id.login_text_click).performClick();
        assertEquals(View.VISIBLE, captcha.getVisibility());
        // Still three calls: the correct password has not been sent yet, it waits behind the
        // captcha.
        assertEquals(3, server.calls.size());
        ((BridgeWebView) login.findViewById(R.id.webview_captcha)).handleMessages(String.format(SmsLoginTest.CAPTCHA_SOLVED, 2, 2));

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login resets the failure count to zero.
        assertEquals(0L, KeyValueStore.getLong("login_errorcount", 0L));
        // The solved captcha's randstr, r-2, travels with the login to mobileLoginBySms.action,
        // the action this password login uses.
        assertEquals("r-2", server.lastCall("/login/mobileLoginBySms.action").param("randstr"));
        assertEquals("dh654321", CommonUtil.getPassword());
        SelectedSupplier supplier = (SelectedSupplier) next.getSerializableExtra("supplier_info");
        assertEquals("S02", supplier.getSupplierId());
        // the menus checkMenuInfo gives S02 (its three and the seven shared), less the one past its maxver
        assertEquals(9, supplier.getMenuInfo().size());
        // The session the server created for the new token is bound to the default supplier.
        assertEquals("S02", server.sessions.get(CommonUtil.getToken()).supplierId);
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPages() throws Exception {
        login.findViewById(R.id.tv_register).performClick();
        Intent page = nextStarted();
        assertEquals(H5ContentActivity.class.getName(), page.getComponent().getClassName());
        // Both page URLs are built on the current server URL, here the stub's, with isFromApp=1.
        assertEquals(server.url() + "/h5fw/#/_react_/registerChoose?isFromApp=1", page.getStringExtra("url"));

        login.findViewById(R.id.login_text_forgotpwd).performClick();
        page = nextStarted();
        assertEquals(H5ContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/h5fw/#/_react_/loginReset?isFromApp=1", page.getStringExtra("url"));
    }
}
