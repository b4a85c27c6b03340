/*
 * Lets the user enter a new mobile number, request a verification code for it, and submit both to
 * change the account's phone. Requests go through RequestExecutor with resultHandler attached.
 * Their results come back as Messages, as do the countdown ticks sent from the Timer thread, and
 * VerifyCodeHandler dispatches them by what on the thread that created it. A successful code
 * request starts a 60 second countdown that hides the get-code button. A successful change stores
 * the new number, posts PhoneChangedResult and hands off to ActivityStack with MainActivity as the
 * target. initData must create resultHandler before any click or countdown, since both send to it.
 */
package com.wellavan.dhcloud.module.mine;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.result.PhoneChangedResult;
import app.net.task.RequestExecutor;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.mine.request.ModifyPhoneRequest;
import com.wellavan.dhcloud.module.mine.request.SendPhoneCodeRequest;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneVerifyCodeResponse;
import com.wellavan.dhcloudksffbm.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ModifyPhoneVerifyCodeActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backImage;

    private EditText phoneEdit;

    private EditText verifyCodeEdit;

    private TextView getCodeText;

    private TextView timerText;

    private TextView nextText;

    private TextView unNextText;

    private VerifyCodeHandler resultHandler;

    /**
     * Non-null only while a countdown runs: stopCountdown cancels and clears it, and
     * startCountdown creates one only when it is null.
     */
    private Timer countdownTimer;

    /**
     * Decremented on the Timer thread and reset on the UI thread. The handler never reads it and
     * only uses the copy carried in arg1.
     */
    private int secondsLeft;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modifyphoneverifycode;
    }

    @Override
    public void initViews() {

        backImage = (ImageView) this.findViewById(R.id.modifyPhoneVerifyCode_img_back);
        backImage.setOnClickListener(this);

        phoneEdit = (EditText) this.findViewById(R.id.modifyPhoneVerifyCode_edit_phone);
        phoneEdit.addTextChangedListener(inputWatcher);

        verifyCodeEdit = (EditText) this.findViewById(R.id.modifyPhoneVerifyCode_edit_verifyCode);
        verifyCodeEdit.addTextChangedListener(inputWatcher);

        getCodeText = (TextView) this.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode);
        getCodeText.setOnClickListener(this);

        timerText = (TextView) this.findViewById(R.id.modifyPhoneVerifyCode_text_timeVerifyCode);

        nextText = (TextView) this.findViewById(R.id.modifyPhoneVerifyCode_text_next);
        nextText.setOnClickListener(this);

        unNextText = (TextView) this.findViewById(R.id.modifyPhoneVerifyCode_text_unNext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifyPhoneVerifyCode_img_back:
                finish();
                break;
            case R.id.modifyPhoneVerifyCode_text_getVerifyCode:
                String phoneText = phoneEdit.getText().toString().trim();
                // Rejects a trimmed number that is empty or not exactly 11 characters long; for
                // example, 10 digits shows a toast and sends nothing. Character types are not
                // checked.
                if (TextUtils.isEmpty(phoneText) || phoneText.length() != 11) {
                    Toast.makeText(this, getString(R.string.enter_correct_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A number equal to the stored mobile is refused, because the flow exists to
                // change it.
                if(phoneText.equals(CommonUtil.getMobile())){
                    Toast.makeText(this, getString(R.string.enter_new_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }

                SendPhoneCodeRequest request = new SendPhoneCodeRequest(resultHandler, phoneText);
                RequestExecutor.getInstance().execute(request);
                break;
            case R.id.modifyPhoneVerifyCode_text_next:
                // No length check is needed here, because inputWatcher shows the next view only
                // for an 11-character phone and a 6-character code. The loading shown now is
                // hidden in the handler's case 10.
                showLoading("");
                String latestPhoneText = phoneEdit.getText().toString().trim();
                String latestVerifyCode = verifyCodeEdit.getText().toString().trim();
                ModifyPhoneRequest modifyPhoneRequest = new ModifyPhoneRequest(resultHandler, latestPhoneText, latestVerifyCode);
                RequestExecutor.getInstance().execute(modifyPhoneRequest);
                break;
            default:
                break;
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Both fields share this watcher, so editing either one re-evaluates the pair. For
            // example, 11 phone characters with a 5-character code keeps unNextText visible and
            // hides nextText.
            if (phoneEdit.getText().length() == 11 //
                    && verifyCodeEdit.getText().length() == 6) {
                unNextText.setVisibility(View.GONE);
                nextText.setVisibility(View.VISIBLE);
            } else {
                unNextText.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void setSendButtonVisible(boolean showSendButton) {

        if (showSendButton) {
            getCodeText.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
        } else {
            getCodeText.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
        }
    }

    private void startCountdown() {

        setSendButtonVisible(false);
        // Resetting to 60 while a timer already runs restarts the count without starting a second
        // timer.
        secondsLeft = 60;
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            // With zero delay and a 1000 ms period, the first tick fires at once, so the first
            // text shown is 59s. The tick that reaches zero comes about 59 seconds after the
            // start.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    secondsLeft--;
                    if (secondsLeft > 0) {
                        Message msg = new Message();
                        msg.what = 5121;
                        msg.arg1 = secondsLeft;
                        resultHandler.sendMessage(msg);
                    }
                    // Ticks that land after zero but before the timer is cancelled send nothing,
                    // because secondsLeft is then negative.
                    if (secondsLeft == 0) {
                        Message msg = new Message();
                        msg.what = 5122;
                        resultHandler.sendMessage(msg);
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopCountdown() {

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Holds the activity weakly, so request results or ticks arriving after it is collected are
     * dropped instead of keeping it alive.
     */
    private static class VerifyCodeHandler extends Handler {

        private WeakReference<ModifyPhoneVerifyCodeActivity> activityRef;

        private VerifyCodeHandler(ModifyPhoneVerifyCodeActivity activity) {
            this.activityRef = new WeakReference<ModifyPhoneVerifyCodeActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {

            ModifyPhoneVerifyCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // verify code request answered
                case 9: {

                    HttpModifyPhoneVerifyCodeResponse response = (HttpModifyPhoneVerifyCodeResponse) msg.obj;
                    // A missing response object is treated as a network failure and reported with
                    // a toast.
                    if (response == null) {
                        FileLogger.logError("MODIFY_PHONE_VERIFY_CODE_EVENT response is null");
                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (response.isSuccess()) {
                        // Only a successful code request starts the countdown, so after a failure
                        // the get-code button stays visible for another try.
                        activity.startCountdown();
                    } else {
                        String retMsg = response.getMessage();
                        // A failure with an empty message is neither logged nor shown.
                        if (!TextUtils.isEmpty(retMsg)) {
                            FileLogger.logError("MODIFY_PHONE_VERIFY_CODE_EVENT fail:" + retMsg);
                            Toast.makeText(activity, retMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // countdown tick
                case 5121: {

                    String retryText = activity.getString(R.string.retry) + "(" + msg.arg1 + "s)";
                    activity.timerText.setText(retryText);
                    break;
                }
                // countdown finished
                case 5122: {

                    // The timer is cancelled before the send button returns, and the button is
                    // relabelled for a second request.
                    activity.stopCountdown();
                    activity.setSendButtonVisible(true);
                    activity.getCodeText.setText(activity.getString(R.string.reget_verifyCode));
                    break;
                }
                // modify phone request answered
                case 10: {

                    // Hidden before any check, so the loading view clears on every outcome,
                    // including a null response.
                    activity.hideLoading();
                    HttpModifyPhoneResponse response = (HttpModifyPhoneResponse) msg.obj;
                    if (response == null) {
                        FileLogger.logError("MODIFY_PHONE_EVENT response is null");
                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (response.isSuccess()) {
                        // save phone locally
                        CommonUtil.setMobile(activity.phoneEdit.getText().toString().trim());

                        EventBus.getDefault().post(new PhoneChangedResult());
                        ActivityStack.getInstance().finishUntil(MainActivity.class);
                    } else {
                        String retMsg = response.getMessage();
                        if (!TextUtils.isEmpty(retMsg)) {
                            FileLogger.logError("MODIFY_PHONE_EVENT fail" + retMsg);
                            Toast.makeText(activity, retMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void initData() {
        resultHandler = new VerifyCodeHandler(this);
    }
}
