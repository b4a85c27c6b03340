/*
 * Drives the phone-number login screen, where the user signs in with either an SMS verify code or
 * a password after ticking the protocol checkbox. Once three failed logins are on record, every
 * login first passes a slider captcha shown in an embedded web view. Clicks, text changes and the
 * captcha's bridge callback share the fields captchaTicket, captchaRandStr and
 * isGettingVerifyCode, which decide whether a passed captcha leads to a verify-code request or to
 * login(). Requests carry LoginHandler, which also receives the countdown ticks from a Timer. A
 * successful login either selects the supplier the server returned and then opens MainActivity, or
 * hands over to SelectSupplierActivity.
 */
package com.wellavan.dhcloud.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetVerifyCodeResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.login.request.MobileLoginRequest;
import com.wellavan.dhcloud.module.login.request.SupplierSelectRequest;
import com.wellavan.dhcloud.module.login.request.VerifyCodeRequest;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import app.net.task.BaseResponse;
import app.net.task.RequestExecutor;
import app.store.keyvalue.KeyValueStore;
import app.support.util.AboutNavigator;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.WebViewBridge;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every view that initViews registers with this listener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts logo taps over the activity's life; only reaching 10 resets it to 0, and that reveals
     * the server address panel.
     */
    private int logoClickCount= 0;
    /**
     * The server address panel and its preset buttons stay hidden until the logo has been tapped
     * ten times.
     */
    private LinearLayout serverUrlLayout;
    private EditText serverUrlEdit;
    private TextView releaseIpText;
    private TextView releaseIp2Text;
    private TextView betaIpText;
    private TextView h5DebugText;
    private TextView okText;
    private ImageView logoImage;

    private EditText phoneEdit;
    private ImageView phoneClearImage;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearImage;
    private TextView getVerifyCodeText;
    private TextView countdownText;
    private EditText pwdEdit;
    private ImageView pwdClearImage;
    private TextView forgotPwdText;
    private CheckBox protocolCheck;
    private TextView protocolText;
    private TextView policyText;
    private TextView loginClickText;
    private TextView loginUnclickText;
    /**
     * Created in initData; every request and the countdown timer post their results through it.
     */
    private LoginHandler handler;
    /**
     * Non-null only while a countdown runs; startCountdown creates it only when null, and
     * stopCountdown cancels it and sets it back to null.
     */
    private Timer countdownTimer;
    /**
     * Written by the timer thread as it counts down from 60; the handler gets a copy in each
     * message's arg1.
     */
    private int countdownSeconds;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms
     * finishes the activity.
     */
    private long lastBackPressTime;
    private TextView registerText;
    private TextView codeLoginTabText;
    private TextView pwdLoginTabText;
    private RelativeLayout codeLoginLayout;
    private RelativeLayout pwdLoginLayout;
    private LinearLayout captchaLayout;
    private BridgeWebView captchaWebView;
    /**
     * Kept in KeyValueStore under "login_errorcount", so it survives restarts; it rises only on
     * response code "1000", returns to 0 on success, and a value of 3 or more sends the login
     * button through the captcha.
     */
    private long loginErrorCount;
    /**
     * Filled by the captcha bridge handler and cleared before each captcha round; login() sends
     * the pair only when the ticket is non-empty.
     */
    private String captchaTicket;
    private String captchaRandStr;
    /**
     * Set in onClick just before the captcha panel opens, and read by the bridge handler once the
     * captcha passes.
     */
    private boolean isGettingVerifyCode = false;   //true表示点击获取验证码触发，false表示点击登录触发(三次以上密码错误)

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        stopCountdown();
        super.onDestroy();
    }

    @Override
    public void initData() {
        handler = new LoginHandler(this);
    }

    @Override
    public void initViews() {
        registerText = (TextView)findViewById(R.id.tv_register);
        //是否展示注册入口：isstandard：标准注册、iscusregister：客编邀请注册
        if("true".equals(getString(R.string.isstandard))){   //注册入口存在
            registerText.setVisibility(View.VISIBLE);
            registerText.setText(R.string.register);
        }else if("true".equals(getString(R.string.iscusregister))){   //标准注册入口不存在
            registerText.setVisibility(View.VISIBLE);
            registerText.setText(R.string.cusregister);
        }else{            //两个入口都不存在
            registerText.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_register).setOnClickListener(this);

        codeLoginTabText = (TextView)findViewById(R.id.tv_codelogin);
        codeLoginTabText.setOnClickListener(this);
        pwdLoginTabText = (TextView)findViewById(R.id.tv_pwdlogin);
        pwdLoginTabText.setOnClickListener(this);

        serverUrlLayout = (LinearLayout) findViewById(R.id.login_ll_setServerUrl);
        serverUrlEdit = (EditText) findViewById(R.id.login_edit_serverUrl);
        releaseIpText = (TextView) findViewById(R.id.login_setting_text_releaseIp);
        releaseIpText.setOnClickListener(this);
        releaseIp2Text = (TextView) findViewById(R.id.login_setting_text_releaseIp2);
        releaseIp2Text.setOnClickListener(this);
        betaIpText = (TextView) findViewById(R.id.login_setting_text_betaIp);
        betaIpText.setOnClickListener(this);
        h5DebugText = (TextView) findViewById(R.id.login_setting_text_h5debug);
        // DHApplication.h5Debug is a static flag shared by the whole app; the label only mirrors
        // its current value.
        if (DHApplication.h5Debug) {
            h5DebugText.setText("h5debug 开");
        } else {
            h5DebugText.setText("h5debug 关");
        }
        h5DebugText.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.login_text_ok);
        okText.setOnClickListener(this);
        logoImage = (ImageView) findViewById(R.id.login_img_logo);
        logoImage.setOnClickListener(this);

        // Tapping anywhere on the protocol row flips the checkbox; protocolCheck is read at click
        // time, after the assignment below has run.
        findViewById(R.id.login_ll_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolCheck.setChecked(!protocolCheck.isChecked());
            }
        });

        protocolCheck = (CheckBox) findViewById(R.id.login_protocol_check);
        // Any change to the checkbox re-evaluates whether the login button may be used.
        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkLoginEnabled();
            }
        });

        phoneEdit = (EditText)findViewById(R.id.login_edit_phone);
        // One shared watcher serves the phone, verify-code and password fields.
        phoneEdit.addTextChangedListener(inputWatcher);
        phoneClearImage = (ImageView)findViewById(R.id.login_iv_phoneclear);
        phoneClearImage.setOnClickListener(this);
        codeLoginLayout = (RelativeLayout)findViewById(R.id.login_rl_code);
        verifyCodeEdit = (EditText)findViewById(R.id.login_edit_verifyCode);
        verifyCodeEdit.addTextChangedListener(inputWatcher);
        verifyCodeClearImage = (ImageView)findViewById(R.id.login_iv_verifyCodeclear);
        verifyCodeClearImage.setOnClickListener(this);
        getVerifyCodeText = (TextView)findViewById(R.id.login_text_getVerifyCode);
        getVerifyCodeText.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.login_text_timeVerifyCode);   //验证码倒计时

        pwdLoginLayout = (RelativeLayout)findViewById(R.id.login_rl_pwd);
        forgotPwdText = (TextView)findViewById(R.id.login_text_forgotpwd);
        forgotPwdText.setOnClickListener(this);
        pwdEdit = (EditText)findViewById(R.id.login_edit_pwd);
        pwdEdit.addTextChangedListener(inputWatcher);
        pwdClearImage = (ImageView)findViewById(R.id.login_iv_pwdclear);
        pwdClearImage.setOnClickListener(this);
        protocolText = (TextView)findViewById(R.id.login_text_protocol);
        protocolText.setOnClickListener(this);
        policyText = (TextView)findViewById(R.id.login_text_policy);
        policyText.setOnClickListener(this);
        loginClickText = (TextView)findViewById(R.id.login_text_click);
        loginClickText.setOnClickListener(this);
        loginUnclickText = (TextView)findViewById(R.id.login_text_unclick);

        //获取登录错误次数，超出3次过后需要滑动验证
        loginErrorCount = KeyValueStore.getLong("login_errorcount", 0L);
        captchaLayout = (LinearLayout)findViewById(R.id.lay_captcha);
        captchaLayout.setVisibility(View.GONE);
        captchaWebView = (BridgeWebView)findViewById(R.id.webview_captcha);
        // Square web view, 80% of the screen width on each side; for example, a width of 1080
        // gives 864 by 864.
        captchaWebView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getScreenWidth()*8/10,CommonUtil.getScreenWidth()*8/10));
        WebViewBridge.setupWebView(LoginActivity.this, captchaWebView);
        // The captcha page loads now so it is ready when the panel is shown; the panel itself
        // stays GONE.
        loadCaptcha();
        // The page reports its result as JSON with an "android" object holding "params"; optString
        // turns a missing ticket or randstr into an empty string. The captcha is reloaded and
        // hidden for the next round, and only a non-empty ticket continues, either to the
        // verify-code request or to login(), depending on isGettingVerifyCode.
        captchaWebView.registerHandler("nativeComponent", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("android")) {
                        jsonObject = jsonObject.getJSONObject("android");
                        if (jsonObject.has("params")) {
                            JSONObject params = jsonObject.getJSONObject("params");
                            captchaTicket = params.optString("ticket", "");
                            captchaRandStr = params.optString("randstr", "");
                            loadCaptcha();
                            captchaLayout.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(captchaTicket)) {
                                if (isGettingVerifyCode) {
                                    // Sends the trimmed phone together with the captcha pair; the
                                    // what == 2 branch of LoginHandler casts its msg.obj to
                                    // HttpGetVerifyCodeResponse.
                                    VerifyCodeRequest request = new VerifyCodeRequest(handler,
                                            phoneEdit.getText().toString().trim(), captchaTicket, captchaRandStr);
                                    RequestExecutor.getInstance().execute(request);
                                } else {
                                    login();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_img_logo:     //快速点击10次调出设置IP
                logoClickCount++;
                if (logoClickCount==10) {
                    // Prefills the field with the address currently in use, so it can be edited
                    // instead of retyped.
                    serverUrlEdit.setText(CommonUtil.getServerUrl());
                    serverUrlLayout.setVisibility(View.VISIBLE);
                    logoClickCount = 0;
                }
                break;
            // The preset buttons only fill the text field; nothing is saved until the OK button is
            // pressed.
            case R.id.login_setting_text_releaseIp:      //生产环境设置1
                serverUrlEdit.setText("https://app1.order-cloud.example:443");
                break;
            case R.id.login_setting_text_releaseIp2:     //生产环境设置2
                serverUrlEdit.setText("http://app1.order-cloud.example:80");
                break;
            case R.id.login_setting_text_betaIp:         //测试环境设置
                serverUrlEdit.setText("http://172.31.3.222:7050");
                break;
            case R.id.login_setting_text_h5debug:        //h5debug开关
                DHApplication.h5Debug = !DHApplication.h5Debug;
                if (DHApplication.h5Debug) {
                    h5DebugText.setText("h5debug 开");
                } else {
                    h5DebugText.setText("h5debug 关");
                }
                break;
            case R.id.login_text_ok:                     //确定设置服务器地址
                // Any non-empty text is saved as the server address without further checks. Empty
                // text shows a toast and keeps the panel open.
                String serverUrlStr = serverUrlEdit.getText().toString();
                if(!TextUtils.isEmpty(serverUrlStr)) {
                    CommonUtil.setServerUrl(serverUrlStr);
                    serverUrlLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.input_serverurl), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.login_text_getVerifyCode:         //获取验证码
                String phoneStr = phoneEdit.getText().toString().trim();
                // Only the trimmed length is checked, and it must be exactly 11; the characters
                // themselves are not examined.
                if(TextUtils.isEmpty(phoneStr) || phoneStr.length()!=11) {  //11位手机号码
                    Toast.makeText(LoginActivity.this, getString(R.string.enter_correct_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                //点击获取验证码，先滑动验证，然后调用获取请求
                isGettingVerifyCode = true;
                // A verify code always requires the captcha, whatever the error count. Clearing
                // the old pair keeps a previous ticket from being reused.
                captchaTicket = "";
                captchaRandStr = "";
                // The keyboard is hidden only when some view has focus, since the window token
                // comes from that view.
                InputMethodManager imm = (InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus()!=null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                captchaLayout.requestFocus();
                captchaLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.login_iv_phoneclear:             //清除手机号输入框内容
                phoneEdit.setText("");
                break;
            case R.id.login_iv_verifyCodeclear:        //清除验证码输入框内容
                verifyCodeEdit.setText("");
                break;
            case R.id.login_iv_pwdclear:               //清除密码输入框内容
                pwdEdit.setText("");
                break;
            case R.id.login_text_forgotpwd:            //忘记密码
                Intent forgotPwdIntent = new Intent(LoginActivity.this, H5ContentActivity.class);
                // The reset page is built from the current server address, so it follows any
                // change made in the hidden panel.
                String forgetPwdUrl = CommonUtil.getServerUrl() + "/h5fw/#/_react_/loginReset?isFromApp=1";
                forgotPwdIntent.putExtra("url", forgetPwdUrl);
                startActivity(forgotPwdIntent);
                LoginActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.login_text_protocol:              //用户使用协议
                AboutNavigator.openUserAgreement(LoginActivity.this);
                break;
            case R.id.login_text_policy:                //隐私协议
                AboutNavigator.openPrivacyPolicy(LoginActivity.this);
                break;
            case R.id.login_text_click:                 //登录按钮
                // The login button is visible only when checkLoginEnabled allows it. With fewer
                // than 3 errors, login() runs with the cleared pair, so no ticket is sent.
                captchaTicket = "";
                captchaRandStr = "";
                if (loginErrorCount >= 3) {
                    // False makes the bridge handler call login() once the captcha passes.
                    isGettingVerifyCode = false;
                    // 打开验证码
                    InputMethodManager  im = (InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus()!=null) {
                        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    captchaLayout.requestFocus();
                    captchaLayout.setVisibility(View.VISIBLE);
                } else {
                    login();
                }
                break;
            case R.id.tv_codelogin:                    //验证码登录页面切换
                // Each tab label hides itself and shows the other; which layout is visible is what
                // login() and checkLoginEnabled use to tell the two modes apart.
                codeLoginTabText.setVisibility(View.GONE);
                pwdLoginTabText.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                pwdLoginLayout.setVisibility(View.GONE);
                checkLoginEnabled();
                break;
            case R.id.tv_pwdlogin:                      //密码登录页面切换
                codeLoginTabText.setVisibility(View.VISIBLE);
                pwdLoginTabText.setVisibility(View.GONE);
                codeLoginLayout.setVisibility(View.GONE);
                pwdLoginLayout.setVisibility(View.VISIBLE);
                checkLoginEnabled();
                break;
            case R.id.tv_register:                      //注册
                Intent registerIntent = new Intent(LoginActivity.this, H5ContentActivity.class);
                String urlStr = CommonUtil.getServerUrl() + "/h5fw/#/_react_/registerChoose?isFromApp=1";
                // Compares the displayed text against the invite-registration string set in
                // initViews; any other text keeps the registration-choice page.
                if(getString(R.string.cusregister).equals(registerText.getText().toString())){   //客编邀请注册
                    urlStr = CommonUtil.getServerUrl() + "/h5fw/#/_react_/inviteRegister?appid=" + getString(R.string.seriesnum) + "&isFromApp=1";
                }
                registerIntent.putExtra("url", urlStr);
                startActivity(registerIntent);
                LoginActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }

    // 加载滑动验证码
    private void loadCaptcha() {
        String url = "https://res.alpha-cloud.example/d/auth/mobile/captcha.html?appId=YOUR_CAPTCHA_APP_ID&t=" + new Date().getTime();
        CommonUtil.syncCookies(LoginActivity.this, captchaWebView, url);
        captchaWebView.loadUrl(url);
    }

    //登录操作
    private void login() {
        showLoading(getString(R.string.logining));
        HashMap<String, String> contentMap = new HashMap<String, String>();
        contentMap.put("mobile", phoneEdit.getText().toString().trim());
        if (codeLoginLayout.getVisibility()==View.VISIBLE) {
            // 验证码登录
            contentMap.put("verifyCode", verifyCodeEdit.getText().toString().trim());
            CommonUtil.savePassword("");                      //缓存密码为空字符串
        } else if (pwdLoginLayout.getVisibility()==View.VISIBLE) {
            // 密码登录
            String pwd=pwdEdit.getText().toString().trim();
            contentMap.put("password", pwd);
            CommonUtil.savePassword(pwd);                     //缓存密码
        }
        // Sends "1" only when the iscusregister resource is "true", otherwise "0".
        contentMap.put("showRegister", "true".equals(getString(R.string.iscusregister))?"1":"0");     //客编邀请注册(1)
        // A ticket is present only when the bridge handler called login() after a passed captcha;
        // the direct path clears it beforehand.
        if (!TextUtils.isEmpty(captchaTicket)) {
            contentMap.put("ticket", captchaTicket); // 图片验证码ticket
            contentMap.put("randstr", captchaRandStr); // 图片验证码验证串
        }
        // The what == 1 branch of LoginHandler casts its msg.obj to HttpLoginResponse.
        MobileLoginRequest request = new MobileLoginRequest(handler, contentMap);
        RequestExecutor.getInstance().execute(request);
    }

    //开始计时60s
    private void startCountdown() {
        setGetCodeButtonState(false);
        countdownSeconds = 60;
        if (countdownTimer==null){
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds>0) {
                        Message message = new Message();
                        message.what = 0x0101;
                        message.arg1 = countdownSeconds;
                        handler.sendMessage(message);
                    }
                    if (countdownSeconds==0) {
                        Message message = new Message();
                        message.what = 0x0102;
                        handler.sendMessage(message);
                    }
                }
            }, 0, 1000);
        }
    }

    //结束倒计时
    private void stopCountdown() {
        if (countdownTimer!=null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    //登录编辑监听
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkLoginEnabled();
            if(phoneEdit.getText().toString().length()>0){
                phoneClearImage.setVisibility(View.VISIBLE);
            }else{
                phoneClearImage.setVisibility(View.GONE);
            }
            if(verifyCodeEdit.getText().toString().length()>0){
                verifyCodeClearImage.setVisibility(View.VISIBLE);
            }else{
                verifyCodeClearImage.setVisibility(View.GONE);
            }
            if(pwdEdit.getText().toString().length()>0){
                pwdClearImage.setVisibility(View.VISIBLE);
            }else{
                pwdClearImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The enabled state is shown by swapping two views: loginClickText has the click listener and
     * loginUnclickText has none. The rules are a trimmed phone of exactly 11 characters, a code of
     * exactly 6 characters in code mode, a password of at least 6 characters in password mode, and
     * a ticked protocol. For example, a 5-character password in password mode leaves the
     * unclickable view showing.
     */
    public void checkLoginEnabled() {
        if (phoneEdit.getText().toString().trim().length()!=11   //手机号不正常
                || (codeLoginLayout.getVisibility()==View.VISIBLE && verifyCodeEdit.getText().toString().trim().length()!=6)    //验证码不正常
                || (pwdLoginLayout.getVisibility()==View.VISIBLE && pwdEdit.getText().toString().trim().length()<6)    //密码不正常
                || !protocolCheck.isChecked()) {   //未勾选协议
            loginUnclickText.setVisibility(View.VISIBLE);   //登录不可点击
            loginClickText.setVisibility(View.GONE);
        }
        else {
            loginUnclickText.setVisibility(View.GONE);
            loginClickText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from the login reply with code "104004003"; it opens the same invite page as the
     * register entry's invite option.
     */
    public void openInviteRegister() {
        //进入用户注册提示页面
        Intent intent = new Intent(this, H5ContentActivity.class);
        String urlStr = CommonUtil.getServerUrl() + "/h5fw/#/_react_/inviteRegister?appid=" + getString(R.string.seriesnum) + "&isFromApp=1";
        intent.putExtra("url", urlStr);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    //设置获取验证码按钮状态
    private void setGetCodeButtonState(boolean getCodeButtonEnable) {
        if (getCodeButtonEnable) {
            getVerifyCodeText.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        } else {
            getVerifyCodeText.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String phoneStr = CommonUtil.getMobile();            //默认为空
        String pwdStr = CommonUtil.getPassword();            //默认为空
        if(!TextUtils.isEmpty(phoneStr)){
            phoneEdit.setText(phoneStr);
            phoneEdit.setSelection(phoneStr.length());
            if(!TextUtils.isEmpty(pwdStr)){
                codeLoginTabText.setVisibility(View.VISIBLE);
                pwdLoginTabText.setVisibility(View.GONE);
                codeLoginLayout.setVisibility(View.GONE);
                pwdLoginLayout.setVisibility(View.VISIBLE);
                pwdEdit.setText(pwdStr);
                pwdEdit.setSelection(pwdStr.length());
                checkLoginEnabled();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the captcha is open, back only closes and reloads it; the exit logic is
            // skipped.
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                loadCaptcha();
                captchaLayout.setVisibility(View.GONE);
            } else {
                // The first press shows a toast and records the time; a second press within 2000
                // ms finishes the activity. Both paths consume the key.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
                    Toast.makeText(LoginActivity.this, getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    LoginActivity.this.finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity through a WeakReference, so pending messages do not keep it alive;
     * messages that arrive after it has been collected are dropped.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        private LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final LoginActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
            case 1:                   //登录
                HttpLoginResponse loginResponse = (HttpLoginResponse) msg.obj;
                //response is null
                if (loginResponse == null) {
                    FileLogger.logError("LOGIN_EVENT response is null");
                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    activity.hideLoading();
                    return;
                }
                //进入用户注册提示页面
                if("104004003".equals(loginResponse.getCode())){
                    activity.hideLoading();
                    activity.openInviteRegister();
                } else if (loginResponse.isSuccess()) {
                    // Success clears the error count both in memory and in storage.
                    activity.loginErrorCount = 0;
                    KeyValueStore.putLong("login_errorcount", 0L);
                    // When the server already picked a supplier, loading stays on until the what
                    // == 5 reply. Otherwise the user picks a supplier in SelectSupplierActivity,
                    // and this screen is closed.
                    if (loginResponse.getData()!=null && loginResponse.getData().getSelectedSupplier()!=null) {
                        SelectedSupplier selectedSupplier = loginResponse.getData().getSelectedSupplier();
                        SupplierSelectRequest request = new SupplierSelectRequest(activity.handler, selectedSupplier.getCustomId(),
                                selectedSupplier.getSupplierId(), selectedSupplier.getTenantId(), selectedSupplier.getType());
                        RequestExecutor.getInstance().execute(request);
                    } else {
                        Intent intent = new Intent(activity, SelectSupplierActivity.class);
                        intent.putExtra("from", SelectSupplierActivity.FROM_LOGIN);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        activity.finish();
                    }
                }  else {
                    activity.hideLoading();
                    // Only code "1000" counts as a login error; for example, a third such failure
                    // raises the count from 2 to 3, so the next login click opens the captcha.
                    if ("1000".equals(loginResponse.getCode())) {
                        activity.loginErrorCount++;
                        KeyValueStore.putLong("login_errorcount", activity.loginErrorCount);
                    }
                    String msgText = loginResponse.getMessage();
                    // The server message is logged and shown only when non-empty; otherwise the
                    // failure passes silently.
                    if (!TextUtils.isEmpty(msgText)) {
                        FileLogger.logError("LOGIN_EVENT fail:" + msgText);
                        Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5:                   //选择供应商
                HttpSelectSupplierResponse selectResponse = (HttpSelectSupplierResponse) msg.obj;
                Intent intent = new Intent(activity, MainActivity.class);
                // Passes a "messageId" from the intent that opened this screen on to MainActivity,
                // so it survives the login.
                if(!TextUtils.isEmpty(activity.getIntent().getStringExtra("messageId"))) {
                    intent.putExtra("messageId", activity.getIntent().getStringExtra("messageId"));
                }
                // Without response data the user stays on the login screen; the failure is logged
                // and loading hidden, with no toast.
                if (selectResponse != null && selectResponse.getData() != null) {
                    intent.putExtra("supplier_info", selectResponse.getData());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    activity.finish();
                } else {
                    FileLogger.logError("LoginActivity SELECT_SUPPLIER_EVENT fail");
                    activity.hideLoading();
                }
                break;
            case 2:                   //获取验证码
                BaseResponse response = (HttpGetVerifyCodeResponse) msg.obj;
                if (response == null) {
                    FileLogger.logError("GET_VERIFY_CODE_EVENT response is null");
                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    activity.hideLoading();
                    return;
                }
                // Success starts the 60-second countdown. Failure hides loading and shows the
                // server message when there is one.
                if (response.isSuccess()) {
                    activity.startCountdown();
                } else {
                    activity.hideLoading();
                    String msgText = response.getMessage();
                    if (!TextUtils.isEmpty(msgText)) {
                        FileLogger.logError("GET_VERIFY_CODE_EVENT fail:" + msgText);
                        Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 0x0101:              //验证码倒计时更新
                // The label reads the retry text followed by the seconds, such as "(59s)".
                int countdownSeconds = msg.arg1;
                String countdownTime = activity.getString(R.string.retry) + "(" + countdownSeconds + "s)";
                activity.countdownText.setText(countdownTime);
                break;
            case 0x0102:              //验证码倒计时结束
                // Stops the timer and brings the get-code button back with the re-get text.
                activity.stopCountdown();
                activity.setGetCodeButtonState(true);
                activity.getVerifyCodeText.setText(activity.getString(R.string.reget_verifyCode));
                break;
            }
        }
    }
}
