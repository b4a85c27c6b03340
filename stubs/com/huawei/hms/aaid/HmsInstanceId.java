// Stand-in for Huawei HMS Push Kit (aaid, not served): the app's push token. The HMS push service
// is not rebuilt: the token is the one it handed out last, through issueToken (called when a
// test starts the app's HmsMessageService with HmsMessageService.newTokenIntent, or by a test
// directly). getToken answers it, or "" while none was handed out (HMS then delivers it later
// through onNewToken); deleteToken gives it up. Both need the app id.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static HmsInstanceId instance;
    private static String token;

    private HmsInstanceId() {
    }

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceId();
        }
        return instance;
    }

    /** Test hook (and HmsMessageService): the push service hands this token to the app. */
    public static synchronized void issueToken(String newToken) {
        token = newToken;
    }

    public String getToken(String appId, String scope) throws ApiException {
        checkAppId(appId);
        synchronized (HmsInstanceId.class) {
            return token == null ? "" : token;
        }
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        checkAppId(appId);
        issueToken(null);
    }

    private static void checkAppId(String appId) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("app id is empty");
        }
    }
}
