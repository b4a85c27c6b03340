/*
 * Exercises SplashActivity's first start on a fresh activity per test: the linked terms, the
 * two-step refusal, agreeing, the permission request that follows, and the route taken afterwards.
 * Agreeing stores state "1" under protocol_setting and asks for phone-state and fine-location with
 * request code 2184. Robolectric does not answer that request, so each test delivers
 * onRequestPermissionsResult itself. Routing is checked through the started intents, and the stub
 * server's call log shows whether a session check was made.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.WayIn.nextStarted;
import static com.wellavan.dhcloud.module.login.WayIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.widget.Button;
import android.widget.TextView;

import app.support.util.CommonUtil;
import app.support.util.FileUtils;
import com.wellavan.dhcloud.app.AppDirs;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MyURLSpan;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's consent layer, the permission request, then routing on the stored login. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndPermissionsTest extends WayIn.Served {
    /**
     * The two permissions in the order that the result arrays passed below follow.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String LOGIN = LoginActivity.class.getName();

    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void termsLinksOpenTheirPages() throws Exception {
        TextView protocol = splash.findViewById(R.id.welcome_protocoltv);
        Spanned text = (Spanned) protocol.getText();
        // Page keys expected in the three links' URLs, in span order.
        String[] pages = {"p-about-1423", "p-about-1421", "p-about-1440"};
        MyURLSpan[] links = text.getSpans(0, text.length(), MyURLSpan.class);
        // nextStarted is taken once per link, so each link's intent is checked on its own and one
        // link cannot borrow another's start.
        for (int i = 0; i < 3; i++) {
            links[i].onClick(protocol);
            Intent page = nextStarted();
            assertEquals(H5ContentActivity.class.getName(), started(page));
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(pages[i]));
        }
    }

    @Test
    public void refusingShowsTheSecondChanceTextsThenCloses() {
        Button cancel = splash.findViewById(R.id.welcome_cancelbtn);
        Button agree = splash.findViewById(R.id.welcome_protocolbtn);
        TextView hint = splash.findViewById(R.id.welcome_hinttv);

        // A first refusal does not close anything; it swaps the hint, the body text and the agree
        // label for the second-chance texts.
        cancel.performClick();
        assertEquals(splash.getString(R.string.kf670_012), hint.getText().toString());
        assertEquals(splash.getString(R.string.kf670_008), ((TextView) splash.findViewById(R.id.welcome_protocoltv)).getText().toString());
        assertEquals(splash.getString(R.string.kf670_011), agree.getText().toString());
        // Agreeing from there only brings the first texts back; refusing twice closes the app.
        agree.performClick();
        assertEquals(splash.getString(R.string.protocolhint_title), hint.getText().toString());
        cancel.performClick();
        // From the first texts, refusing twice in a row finishes the activity. The empty state
        // shows that no consent was ever stored.
        cancel.performClick();
        assertTrue(splash.isFinishing());
        assertEquals("", splash.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).getString("state", ""));
    }

    @Test
    public void agreeingAsksThePermissionsThenGoesToLoginWithoutToken() throws Exception {
        splash.findViewById(R.id.welcome_protocolbtn).performClick();

        assertEquals("1", splash.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).getString("state", ""));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2184, request.requestCode);
        shadowOf(splash.getApplication()).grantPermissions(PERMISSIONS);
        // 0 is PackageManager.PERMISSION_GRANTED for both permissions. The grant is also set on
        // the application so later permission checks agree with the result.
        splash.onRequestPermissionsResult(2184, PERMISSIONS, new int[]{0, 0});

        assertEquals(LOGIN, started(nextStarted()));
        assertNoScreenOpensAgain();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsStillRouteAndAnExpiredTokenGoesToLogin() throws Exception {
        // A signed-in user whose token expired a second ago. The splash must drop the token and
        // route to login without asking the server for a session check.
        WayIn.signedIn(server, WayIn.MOBILE_DEFAULT, 30002);
        CommonUtil.setTokenExpireTime(System.currentTimeMillis() - 1000);
        splash.findViewById(R.id.welcome_protocolbtn).performClick();

        // -1 is PERMISSION_DENIED for both; denial does not stop the routing.
        splash.onRequestPermissionsResult(2184, PERMISSIONS, new int[]{-1, -1});

        assertEquals(LOGIN, started(nextStarted()));
        assertEquals("", CommonUtil.getToken());
        assertEquals(null, server.lastCall("/login/sessionCheck.action"));
    }

    @Test
    public void aLoginCacheWithoutDataGoesToLoginOnly() throws Exception {
        WayIn.signedIn(server, WayIn.MOBILE_DEFAULT, 30002);
        // The login cache is an empty JSON object while the supplier cache has data. With no login
        // data, only the login screen may open, even though a supplier is cached.
        FileUtils.writeText(AppDirs.autoCacheDir + "login", "{}");
        FileUtils.writeText(AppDirs.autoCacheDir + "supplier", "{\"data\":{\"hashCodeForMenuAndParm\":\"h\"}}");
        splash.findViewById(R.id.welcome_protocolbtn).performClick();
        splash.onRequestPermissionsResult(2184, PERMISSIONS, new int[]{-1, -1});

        assertEquals(LOGIN, started(nextStarted()));
        assertNoScreenOpensAgain();
    }

    /** Only the permission request may still be among the started intents: no second screen. */
    private void assertNoScreenOpensAgain() {
        // Drains every remaining started intent. The permission request appears as an intent with
        // no component; any intent that has one means a second screen was opened.
        Intent more;
        while ((more = shadowOf(splash.getApplication()).getNextStartedActivity()) != null) {
            assertNull(more.getComponent());
        }
    }
}
