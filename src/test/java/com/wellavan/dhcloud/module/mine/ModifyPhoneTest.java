/*
 * Walks from the mine tab through SettingListActivity and ModifyPhoneActivity to
 * ModifyPhoneVerifyCodeActivity, then checks the new-number rules, the code request and both code
 * outcomes against BackendServer. The code the server generated is read back from its smsCodes
 * map, so the test never hard-codes it. The last steps check that the change reaches everywhere:
 * the mobile stored in CommonUtil, the mine tab's text and the finished screens.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.follow;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.support.util.CommonUtil;

/**
 * Change the mobile number from the mine tab: the new number must be 11 digits and differ
 * from the current one; the stand-in sends a code and the countdown starts; a wrong code is
 * refused; the right one changes the stored mobile, closes the screens and the mine tab shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneTest {

    /**
     * Eleven digits and different from MineTestSupport.MOBILE, so it passes both checks.
     */
    private static final String NEW_MOBILE = "13500135000";

    private MineTestSupport support;

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void newNumberIsCheckedCodeSentAndTheMineTabShowsIt() throws Exception {
        support = new MineTestSupport();
        MainActivity main = support.startMain();
        MineTestSupport.openMineTab(main);
        SettingListActivity settings = follow(main, R.id.fragment_mine_img_settingList, SettingListActivity.class);
        ModifyPhoneActivity modify = follow(settings, R.id.setting_rlay_modifyphone, ModifyPhoneActivity.class);
        assertEquals(MineTestSupport.MOBILE, text(modify, R.id.modifyPhone_text_num));
        ModifyPhoneVerifyCodeActivity verify = follow(modify, R.id.modifyPhone_text_modify,
                ModifyPhoneVerifyCodeActivity.class);

        EditText phone = verify.findViewById(R.id.modifyPhoneVerifyCode_edit_phone);
        EditText code = verify.findViewById(R.id.modifyPhoneVerifyCode_edit_verifyCode);
        // Ten digits, one short, to trigger the length check.
        phone.setText("1350013500");
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).performClick();
        assertEquals(verify.getString(R.string.enter_correct_mobile), ShadowToast.getTextOfLatestToast());
        // The right length but equal to the current mobile, to trigger the must-differ check.
        phone.setText(MineTestSupport.MOBILE);
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).performClick();
        assertEquals(verify.getString(R.string.enter_new_mobile), ShadowToast.getTextOfLatestToast());
        // Null shows that neither rejected number reached the server.
        assertNull(support.server.lastCall("/user/sendModifyPhoneNumMessage.action"));

        phone.setText(NEW_MOBILE);
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).performClick();
        TextView timer = verify.findViewById(R.id.modifyPhoneVerifyCode_text_timeVerifyCode);
        // The regex needs two digits starting with 5, so it matches only while the countdown reads
        // 50 to 59 seconds.
        waitFor(() -> timer.getText().toString().matches("重新发送\\(5\\ds\\)"));
        assertTrue(timer.isShown());
        assertFalse(verify.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).isShown());
        String sent = support.server.smsCodes.get(NEW_MOBILE);

        // Picks a code that must differ from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        assertTrue(verify.findViewById(R.id.modifyPhoneVerifyCode_text_next).isShown());
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_next).performClick();
        // The wrong code brings up a toast and must leave the stored mobile unchanged.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MineTestSupport.MOBILE, CommonUtil.getMobile());

        code.setText(sent);
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_next).performClick();
        // Success is detected by the stored mobile changing. The mine tab must then show the new
        // number, and all three pushed screens must finish while MainActivity stays.
        waitFor(() -> NEW_MOBILE.equals(CommonUtil.getMobile()));
        assertEquals(NEW_MOBILE, text(main, R.id.fragment_mine_text_phonenum));
        assertTrue(verify.isFinishing() && modify.isFinishing() && settings.isFinishing());
        assertFalse(main.isFinishing());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
