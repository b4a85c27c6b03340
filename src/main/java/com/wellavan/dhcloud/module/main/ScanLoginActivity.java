/*
 * Screen that asks the user to confirm a login started by scanning a QR code. initData takes the
 * scanned code from the launching intent's "qrcode" extra and creates the result handler. The
 * login button sends that code, with the handler, in a QrLoginScanRequest, and the handler shows a
 * success or failure toast and closes the screen. The back image and the cancel button close it
 * without sending anything.
 */
package com.wellavan.dhcloud.module.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.task.RequestExecutor;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.request.QrLoginScanRequest;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpScanLoginResponse;
import com.wellavan.dhcloudksffbm.R;

import java.lang.ref.WeakReference;

public class ScanLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView hintText;
    private Button loginButton;
    private Button cancelButton;

    private LoginResultHandler handler;
    private String qrCode;

    @Override
    public void initViews() {
        backImage = findViewById(R.id.scanlogin_img_back);
        backImage.setOnClickListener(this);
        hintText = findViewById(R.id.scanlogin_text_hint);
        hintText.setText(getString(R.string.pc_login_confirm));
        loginButton = findViewById(R.id.scanlogin_btn_login);
        loginButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.scanlogin_btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scanlogin_img_back: {
                finish();
            }
            break;
            case R.id.scanlogin_btn_login: {
                // Each tap sends a new request built from the current handler and qrCode fields,
                // which initData fills. qrCode is null when the intent had no such extra.
                QrLoginScanRequest qrLoginRequest = new QrLoginScanRequest(handler, qrCode);
                RequestExecutor.getInstance().execute(qrLoginRequest);
            }
            break;
            case R.id.scanlogin_btn_cancel: {
                finish();
            }
            break;
        }
    }

    @Override
    public void initData() {
        handler = new LoginResultHandler(this);

        Intent intent = getIntent();
        qrCode = intent.getStringExtra("qrcode");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanlogin;
    }

    /**
     * Static and holding only a weak reference, so a queued reply does not keep a closed activity
     * alive. A reply that arrives after the activity is collected is dropped.
     */
    private static class LoginResultHandler extends Handler {
        private WeakReference<ScanLoginActivity> activityRef;

        private LoginResultHandler(ScanLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Overrides dispatchMessage rather than handleMessage, so Runnables posted to this handler
         * are never run.
         */
        @Override
        public void dispatchMessage(Message msg) {
            final ScanLoginActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Only what 11 is acted on. A null reply counts as failure, and both outcomes finish
            // the screen.
            if (msg.what == 11) {
                HttpScanLoginResponse response = (HttpScanLoginResponse) msg.obj;
                if (response != null && response.isSuccess()) {
                    Toast.makeText(activity, activity.getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        }
    }
}
