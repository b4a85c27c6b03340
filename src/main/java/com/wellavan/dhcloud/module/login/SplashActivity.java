/*
 * Splash screen that decides whether a launch goes to LoginActivity or MainActivity. The start
 * path is checkLaunchFlag, then showProtocolIfNeeded, which either goes straight to
 * checkLoginState or shows the protocol panel; accepting the protocol leads to permissionJudge and
 * then to checkLoginState. checkLoginState starts the UMConfigure SDK and picks a route from the
 * stored token and two cache files. It either leaves at once, or sends a refresh-token or
 * session-check request whose results come back to SplashHandler. SplashHandler chains message 8
 * to a session check, message 3 to a supplier select, and message 5 to MainActivity. The launch
 * extra messageId is forwarded on every exit route.
 */
package com.wellavan.dhcloud.module.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.net.task.BaseResponse;
import app.net.task.RequestExecutor;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.FileUtils;

import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.MyURLSpan;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.bean.SysParms;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpRefreshTokenResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.login.request.RefreshTokenRequest;
import com.wellavan.dhcloud.module.login.request.SessionCheckRequest;
import com.wellavan.dhcloud.module.login.request.SupplierSelectRequest;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * Created in checkLoginState before any request is sent; every request gets it, and
     * SplashHandler passes activity.handler to the follow-up requests it sends.
     */
    private SplashHandler handler;
    /**
     * Read from the launch intent in checkLoginState and added to the next screen's intent only
     * when it is non-empty.
     */
    private String messageId;
    /**
     * Its length is compared with the callback lists to tell a full grant or denial from a partial
     * one.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * True while the panel shows its first prompt; a first cancel sets it false and swaps in the
     * second texts, and the protocol button sets it back.
     */
    private boolean protocolAccepted = true;

    @Override
    public void checkLaunchFlag() {
        // A launch that only brings an existing task to the front finishes at once, so the startup
        // flow does not run a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        showProtocolIfNeeded();
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_splash;
    }

    private void showProtocolIfNeeded() {
        // If location is already granted, both the panel and permissionJudge are skipped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkLoginState();
            return;
        }

        SharedPreferences protocol = getSharedPreferences("protocol_setting", Context.MODE_PRIVATE);
        // "1" is written only by the protocol button in its accepted state, so once it is stored,
        // later launches skip the panel.
        if ("1".equals(protocol.getString("state", ""))) {
            checkLoginState();
        } else {
            Button cancelButton = findViewById(R.id.welcome_cancelbtn);
            Button protocolButton = findViewById(R.id.welcome_protocolbtn);
            TextView hintText = findViewById(R.id.welcome_hinttv);
            TextView protocolText = findViewById(R.id.welcome_protocoltv);
            // 设置内容
            setProtocolText(protocolText);
            // 显示
            findViewById(R.id.welcome_protocollay).setVisibility(View.VISIBLE);
            // 注册事件
            cancelButton.setOnClickListener(view -> {
                // In the first state, cancel withdraws the policy grant and shows the second
                // texts; in the second state, cancel closes the screen.
                if (protocolAccepted) {
                    UMConfigure.submitPolicyGrantResult(this, false);
                    protocolAccepted = false;
                    cancelButton.setText(getString(R.string.kf670_010));
                    protocolButton.setText(getString(R.string.kf670_011));
                    hintText.setText(getString(R.string.kf670_012));
                    protocolText.setText(getString(R.string.kf670_008));
                } else {
                    finish();
                }
            });

            protocolButton.setOnClickListener(view -> {
                if (protocolAccepted) {
                    findViewById(R.id.welcome_protocollay).setVisibility(View.GONE);
                    // The accepted state is stored before the permission request, so the panel is
                    // not shown again even if the app is closed during the prompt.
                    protocol.edit().putString("state", "1").apply();
                    permissionJudge();
                } else {
                    protocolAccepted = true;
                    cancelButton.setText(getString(R.string.kf670_007));
                    protocolButton.setText(getString(R.string.protocolhint_agree));
                    hintText.setText(getString(R.string.protocolhint_title));
                    setProtocolText(protocolText);
                }
            });
        }
    }

    /**
     * EasyPermissions calls this method again after request 2184 ends with every permission
     * granted; the same code is used in the builder below.
     */
    @AfterPermissionGranted(2184)
    private void permissionJudge() {
        // Below API 23 permissions are granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
                checkLoginState();
            } else {
                PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 2184, requiredPermissions);
                builder.setRationale(R.string.permission_hint);
                builder.setTheme(R.style.PermissionAlertDialog);
                EasyPermissions.requestPermissions(builder.build());
            }
        } else {
            checkLoginState();
        }
    }

    @Override
    public void initData() {

    }

    private void checkLoginState() {

        handler = new SplashHandler(this);
        messageId = getIntent().getStringExtra("messageId");
        // Reaching this point counts as consent, so the grant is reported before the SDK is
        // initialised.
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, getString(R.string.umeng_key), getString(R.string.umeng_channel),
                UMConfigure.DEVICE_TYPE_PHONE, "");
        long period = CommonUtil.getTokenValidTime();
        long expire = CommonUtil.getTokenExpireTime();
        long now = System.currentTimeMillis();
        String token = CommonUtil.getToken();
        String loginCache = FileUtils.readString(AppDirs.autoCacheDir + "login",
                this);
        String supplierCache = FileUtils.readString(AppDirs.autoCacheDir + "supplier",
                this);

        // Routes are checked in order: no token, then expired, then both caches present, then near
        // expiry, then a session check. For example, with period 7200000, 3000000 ms left is below
        // 50 * 7200000 / 100 = 3600000, so a refresh is sent. When both caches exist, the cache
        // route wins even near expiry. A period or expiry of 0 falls through to the session check.
        if (!TextUtils.isEmpty(token)) {
            if (expire < now) {
                gotoLoginActivity();
            } else if (!TextUtils.isEmpty(loginCache) && !TextUtils.isEmpty(supplierCache)) {
                handleLoginResponse(loginCache, supplierCache);
            } else if (period > 0 && expire > 0 && (expire - now) < 50 * period / 100) {
                FileLogger.logToken("token login send retoken now|expire|valid " + String.format("%s|%s|%s", now, expire, period));
                RequestExecutor.getInstance().execute(new RefreshTokenRequest(handler));
            } else {
                RequestExecutor.getInstance().execute(new SessionCheckRequest(handler));
            }
        } else {
            gotoLoginActivity();
        }
    }

    public void gotoLoginActivity() {
        // Stored login data is cleared on every route to login, including a failed refresh or
        // session check.
        CommonUtil.clearLoginData();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        if (!TextUtils.isEmpty(messageId)) {
            loginIntent.putExtra("messageId", messageId);
        }
        startActivity(loginIntent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Nothing granted: go on without the permissions, as a partial grant does above.
        if (perms.size() == requiredPermissions.length) {
            // For each result, exactly one path reaches checkLoginState: here when all are denied,
            // onPermissionsGranted on a partial grant, and permissionJudge on a full grant.
            checkLoginState();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // With every permission granted the annotated permissionJudge goes on instead.
        if (perms.size() < requiredPermissions.length) {
            checkLoginState();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale dialog closes the splash screen.
        this.finish();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        @Override
        public void dispatchMessage(Message msg) {
            // The weak reference lets the activity be collected; a reply that arrives after that
            // is dropped.
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 8: {
                    // A successful refresh is followed by a session check; a null or failed
                    // response goes to login.
                    BaseResponse response = (HttpRefreshTokenResponse) msg.obj;
                    if (response != null && response.isSuccess()) {
                        RequestExecutor.getInstance().execute(new SessionCheckRequest(activity.handler));
                    } else {
                        activity.gotoLoginActivity();
                    }
                    break;
                }
                case 3: {
                    HttpLoginResponse response = (HttpLoginResponse) msg.obj;
                    // The session check leads on only when its data names a selected supplier,
                    // whose ids feed the supplier select request.
                    if (response != null && response.isSuccess()) {
                        if (response.getData() != null && response.getData().getSelectedSupplier() != null) {
                            SelectedSupplier supplier = response.getData().getSelectedSupplier();
                            RequestExecutor.getInstance().execute(new SupplierSelectRequest(activity.handler, supplier.getCustomId(),
                                    supplier.getSupplierId(), supplier.getTenantId(), supplier.getType()));
                        } else {
                            activity.gotoLoginActivity();
                        }
                    } else {
                        activity.gotoLoginActivity();
                    }
                    break;
                }
                case 5: {
                    HttpSelectSupplierResponse response = (HttpSelectSupplierResponse) msg.obj;
                    // The intent gets messageId before the response is checked, but it is used
                    // only when the response has data.
                    Intent intentmain = new Intent(activity, MainActivity.class);
                    if (!TextUtils.isEmpty(activity.messageId)) {
                        intentmain.putExtra("messageId", activity.messageId);
                    }
                    if (response != null && response.getData() != null) {
                        intentmain.putExtra("supplier_info", response.getData());
                        activity.startActivity(intentmain);
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        activity.finish();
                    } else {
                        activity.gotoLoginActivity();
                    }
                    break;
                }
            }
        }

        private SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 reruns the permission check when its result returns.
        if (requestCode == 17) {
            permissionJudge();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what fires the callbacks above and the
        // annotated permissionJudge.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Span positions come from the unformatted template, where each "%n$s" is 4 characters. Each
     * later span is shifted by the earlier values' lengths minus 4 per earlier placeholder. For "A
     * %1$s B %2$s" with a 6-character value1, index2 is 9, and value2 starts at 9 + 6 - 4 = 11.
     * This requires the placeholders to appear in order 1, 2, 3.
     */
    private void setProtocolText(TextView protocoltv) {
        String base = getString(R.string.protocolhint_content);
        int index1 = base.indexOf("%1$s");
        int index2 = base.indexOf("%2$s");
        int index3 = base.indexOf("%3$s");
        String value1 = getString(R.string.protocol_2);
        String value2 = getString(R.string.protocol_4);
        String value3 = getString(R.string.kf670_009);
        String value = String.format(base, value1, value2, value3);
        SpannableString spannableString = new SpannableString(value);
        MyURLSpan span1 = new MyURLSpan(this, MyURLSpan.URL_USEPROTOCOL, "", 0);
        spannableString.setSpan(span1, index1, index1 + value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置颜色
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        // The colour covers the same range as the clickable span.
        spannableString.setSpan(colorSpan1, index1, index1 + value1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置超链接
        MyURLSpan span2 = new MyURLSpan(this, MyURLSpan.URL_PRIVACYPROTOCOL, "", 0);
        spannableString.setSpan(span2, index2 + value1.length() - 4, index2 + value1.length() + value2.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置颜色
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannableString.setSpan(colorSpan2, index2 + value1.length() - 4, index2 + value1.length() + value2.length() - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置超链接
        MyURLSpan span3 = new MyURLSpan(this, MyURLSpan.URL_PERMISSION, "", 0);
        spannableString.setSpan(span3, index3 + value1.length() + value2.length() - 8, index3 + value1.length() + value2.length() + value3.length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置颜色
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#0091FF"));
        spannableString.setSpan(colorSpan3, index3 + value1.length() + value2.length() - 8, index3 + value1.length() + value2.length() + value3.length() - 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 将内容设置给对应的TextView
        protocoltv.setText(spannableString);

        // 设置TextView可点击
        protocoltv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Rebuilds the session from the cached login and supplier JSON without any network call. If
     * either is missing or has no data, it goes to login instead.
     */
    public void handleLoginResponse(String loginCache, String supplierCache) {
        long start = System.currentTimeMillis();
        Gson gson = new Gson();
        HttpLoginResponse response = gson.fromJson(loginCache, HttpLoginResponse.class);
        if (response == null || response.getData() == null) {
            gotoLoginActivity();
            return;
        } else {
            // The cached login data gets its token, expiry, mobile and uid fields from the current
            // stored values before it is serialised into DHApplication.tokenCache.
            response.getData().setToken(CommonUtil.getToken());
            response.getData().setTokenExpireTime(CommonUtil.getTokenExpireTime());
            response.getData().setRefreshToken(CommonUtil.getRefreshToken());
            response.getData().setRefreshTokenExpireTime(CommonUtil.getRefreshTokenExpireTime());
            response.getData().setMobile(CommonUtil.getMobile());
            response.getData().setUid(CommonUtil.getUserId());
            DHApplication.tokenCache = gson.toJson(response.getData());

            CommonUtil.setUploadUrl(response.getData().getUpload_url());
            CommonUtil.setPnsUrl(response.getData().getPns_url());
            CommonUtil.setImageBaseUrl(response.getData().getImage_url());
        }
        HttpSelectSupplierResponse supplierResponse = gson.fromJson(supplierCache, HttpSelectSupplierResponse.class);
        String hashCodeCache = CommonUtil.getHashCode();
        if (supplierResponse == null || supplierResponse.getData() == null) {
            gotoLoginActivity();
        } else {
            String hashCodeNet = supplierResponse.getData().getHashCodeForMenuAndParm();
            // A menu and parameter hash that differs from the stored one is saved and flagged as
            // changed.
            if (!hashCodeCache.equals(hashCodeNet)) {
                CommonUtil.setHashCode(hashCodeNet);
                CommonUtil.setHashChanged(true);
            }
            // shopDecoration is read from the raw JSON. Any exception, such as a missing "data"
            // object, leaves the stored decoration unchanged.
            try {
                JSONObject json = new JSONObject(supplierCache);
                String responseDec = json.optJSONObject("data").optString("shopDecoration");
                CommonUtil.setShopDecoration(responseDec);
            } catch (Exception e) {

            }
            ArrayList<SysParms> list = supplierResponse.getData().getSysParms();
            if (list != null) {
                boolean baiduApiKey = false;
                boolean baiduSecretKey = false;

                // Scanning stops once both OCR keys have been seen; a later duplicate code is not
                // read.
                for (SysParms sp : list) {
                    if ("sys.baiduocr.apikey".equals(sp.getCode())) {
                        CommonUtil.setBaiduOcrApiKey(sp.getValue());
                        baiduApiKey = true;
                    }
                    if ("sys.baiduocr.secretkey".equals(sp.getCode())) {
                        CommonUtil.setBaiduOcrSecretKey(sp.getValue());
                        baiduSecretKey = true;
                    }
                    if (baiduApiKey && baiduSecretKey) {
                        break;
                    }
                }
            }
            // A null list is serialised as "null".
            DHApplication.userCache = gson.toJson(list);
            Intent intentmain = new Intent(this, MainActivity.class);
            intentmain.putExtra("supplier_info", supplierResponse.getData());
            // Tells MainActivity that this route came from the cache.
            intentmain.putExtra("cachelogin", true);
            if (!TextUtils.isEmpty(messageId)) {
                intentmain.putExtra("messageId", messageId);
            }
            startActivity(intentmain);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            finish();
        }
        // The timing is printed on both branches, but not after the early return above.
        long end = System.currentTimeMillis();
        System.out.println("logintime = " + (end - start));
    }
}
