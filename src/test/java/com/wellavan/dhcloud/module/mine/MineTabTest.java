/*
 * Checks MainActivity's mine tab against BackendServer for a user signed in by MineTestSupport
 * with customer C101. It covers the values the tab fills in from several replies, the parameters
 * of the requests, the page each row opens, check-in and logout. Displayed values are polled with
 * waitFor because replies arrive on other threads and are posted to the main looper. Rows are
 * checked by the intent each click starts: a web page by its url extra, built from the server URL
 * and an h5 route, and a native screen by its class name.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.latestDialog;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.util.CommonUtil;
import backend.BackendServer;

/**
 * The mine tab: the signed-in user's phone, score, check-in state, gift-card row, order
 * badges and the certification rows the supplier's menus grant, as the stand-in answers them for
 * customer C101; each row opens its page; check-in changes the state; logout goes to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private MineTestSupport support;

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void mineTabShowsTheAccountOpensItsRowsChecksInAndLogsOut() throws Exception {
        support = new MineTestSupport();
        MainActivity main = support.startMain();
        // the home page's menu request grants the two certification menus (supplier S01)
        waitFor(() -> SelectedSupplier.allMenusMap.containsKey("8888811583329199888"));
        MineTestSupport.openMineTab(main);

        TextView score = main.findViewById(R.id.fragment_mine_text_score);
        // The expected score text has a full-width colon prefix. Polling ends once the reply has
        // been rendered.
        waitFor(() -> score.getText().toString().equals("积分：1286"));
        assertTrue(score.isShown());
        assertEquals(MineTestSupport.MOBILE, text(main, R.id.fragment_mine_text_phonenum));
        TextView checkIn = main.findViewById(R.id.fragment_mine_text_qiandaostate);
        assertEquals(main.getString(R.string.qiandao_no), checkIn.getText().toString());
        // The receive badge becoming visible marks that the order counts have arrived. Then: the
        // confirm count shows as 3, the deliver badge must be hidden, and the receive count must
        // read 99+.
        waitFor(() -> main.findViewById(R.id.fragment_mine_text_tobeReceived).isShown());
        assertEquals("3", text(main, R.id.fragment_mine_text_tobeConfirmed));
        assertFalse(main.findViewById(R.id.fragment_mine_text_tobeDelivered).isShown());
        assertEquals("99+", text(main, R.id.fragment_mine_text_tobeReceived));
        // These three views come from separate replies, so one poll waits for all of them before
        // their drawables are compared by the resource id Robolectric recorded.
        waitFor(() -> main.findViewById(R.id.fragment_mine_iv_state).isShown()
                && main.findViewById(R.id.fragment_mine_iv_personlstate).isShown()
                && main.findViewById(R.id.fragment_mine_rl_giftcard).isShown());
        assertEquals(R.drawable.certing, shadowOf(((ImageView) main.findViewById(R.id.fragment_mine_iv_state))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.realname, shadowOf(((ImageView) main.findViewById(R.id.fragment_mine_iv_personlstate))
                .getDrawable()).getCreatedFromResId());
        // the company status is asked for this user and customer
        BackendServer.Call certCall = support.server.lastCall("/emsvr/signature/queryAuthStatusNew.action");
        // lastCall returns the most recent request to that path, so these are the user and
        // customer ids the status request carried.
        assertEquals("30001", certCall.param("userId"));
        assertEquals("C101", certCall.param("cmId"));

        // Drains the intents started during start-up, so each nextStarted in the loop returns the
        // page opened by that row's click.
        MineTestSupport.clearStarted();
        // Every web page URL is this base plus a route and isFromApp=1.
        String h5 = CommonUtil.getServerUrl() + "/h5fw/#/_react_/";
        // Each row pairs a view id with either the expected url extra or the expected activity
        // class name.
        Object[][] rows = {
                {R.id.fragment_mine_rl_address, h5 + "address?isFromApp=1"},
                {R.id.fragment_mine_rl_myticket, h5 + "voucher?isFromApp=1"},
                {R.id.fragment_mine_rl_giftcard, h5 + "giftCardDetail?isFromApp=1"},
                {R.id.fragment_mine_text_score, h5 + "integral?isFromApp=1"},
                {R.id.fragment_mine_text_viewAll, h5 + "order?isFromApp=1"},
                {R.id.fragment_mine_ll_tobeConfirmed, h5 + "order/1?isFromApp=1"},
                {R.id.fragment_mine_ll_tobeDelivered, h5 + "order/2?isFromApp=1"},
                {R.id.fragment_mine_ll_tobeReceived, h5 + "order/3?isFromApp=1"},
                {R.id.fragment_mine_rl_companycert, h5 + "companyAuth?isFromApp=1"},
                {R.id.fragment_mine_rl_personcert, h5 + "personAuth?isFromApp=1"},
                {R.id.fragment_mine_img_settingList, SettingListActivity.class.getName()},
                {R.id.fragment_mine_rl_aboutUs, AboutUsActivity.class.getName()}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent opened = nextStarted();
            // An intent with a url extra is treated as a web page and compared by that extra. One
            // without is compared by its component class, so a web row that lost its extra fails
            // on the class name.
            String page = opened.hasExtra("url") ? opened.getStringExtra("url") : opened.getComponent().getClassName();
            assertEquals(row[1], page);
        }

        checkIn.performClick();
        // Check-in is taken as done once the view is disabled. Then its text must switch to the
        // checked-in string, and the request must have carried the customer id.
        waitFor(() -> !checkIn.isEnabled());
        assertEquals(main.getString(R.string.qiandao_yes), checkIn.getText().toString());
        assertEquals("C101", support.server.lastCall("/emsvr/sign/signIn.action").param("cmId"));

        main.findViewById(R.id.fragment_mine_text_logout).performClick();
        // Clicks button1 of the logout confirm dialog. After that, the stored token must be empty,
        // the login screen started and MainActivity finishing.
        latestDialog().findViewById(R.id.button1).performClick();
        assertEquals("", CommonUtil.getToken());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
