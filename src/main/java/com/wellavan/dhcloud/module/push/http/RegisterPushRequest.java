/*
 * Builds a request that registers this device's push token. The constructor assembles the URL, the
 * body string and its digest. The request framework later passes the raw reply to parseResponse,
 * and getResult returns the parsed BaseResponse.
 */
package com.wellavan.dhcloud.module.push.http;

import android.os.Handler;

import app.net.task.BaseResponse;
import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloudksffbm.R;

public class RegisterPushRequest extends RequestTask {

    private BaseResponse response;

    public RegisterPushRequest(Handler handler, String deviceModel,
            String registrationId) {
        super();
        this.setType(32);
        // The timestamp and nonce are read once and reused in both the URL path and the digest
        // input, so the two always agree.
        String stamp = System.currentTimeMillis() + "";
        String nonce = CommonUtil.getNonce() + "";
        this.setUrl(CommonUtil.getPnsUrl()
                + "/api/v2/pushRegister/" + stamp + "/" + nonce);

        String dateString = stamp + "";

        this.setHandler(handler);

        String seriesNum = BaseApplication.getContext().getString(R.string.seriesnum);
        // The body carries the series number, device model, registration token and user id as one
        // concatenated string.
        String paramsStr = seriesNum + "" + "\",\"model\":\"" + deviceModel + "\",\"token\":\"" + registrationId + "\",\"userId\":\"" + CommonUtil.getUserId()+"\"}";
        params.put("", paramsStr);


        // Digest input is the body string followed by the timestamp and then the nonce. Changing
        // paramsStr after this line would leave the digest stale.
        String pnsDigest = CommonUtil.digest(paramsStr + dateString + nonce + "");
        params.put("pns.digest", pnsDigest);
    }

    @Override
    public boolean parseResponse(String res) {
        // Returns true for any reply Gson accepts; an empty reply leaves response null, which
        // getResult then returns.
        response = new Gson().fromJson(res, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getResult() {
        return this.response;
    }
}
