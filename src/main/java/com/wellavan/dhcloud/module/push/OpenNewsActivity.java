/*
 * Short-lived activity opened from a push notification: it finds a message id in the launching
 * intent, hands it to PushNavigator.jumpToPushDetail, and then finishes itself whatever the
 * outcome.
 */
package com.wellavan.dhcloud.module.push;

import android.net.Uri;
import android.text.TextUtils;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.push.navigation.PushNavigator;
import com.wellavan.dhcloudksffbm.R;

import zk.push.util.PushLogger;

public class OpenNewsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void initViews() {

    }

    /**
     * The "msgId" extra wins; the intent's data URI is consulted only when that extra is empty or
     * absent. Any exception is swallowed so the finish() below still runs.
     */
    @Override
    public void checkLaunchFlag() {
        try {

            String msgId = getIntent().getStringExtra("msgId");
            if (!TextUtils.isEmpty(msgId)) {
                PushNavigator.jumpToPushDetail(this, msgId);
            } else {
                Uri url = getIntent().getData();
                if (url != null) {
                    PushLogger.write("pushnews==url: " + url.toString());
                    String pushId = url.getQueryParameter("");
                    if (!TextUtils.isEmpty(pushId)) {
                        PushNavigator.jumpToPushDetail(this, pushId);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Outside the try, so the activity closes even when no id is found or navigation throws.
        finish();
    }
}
