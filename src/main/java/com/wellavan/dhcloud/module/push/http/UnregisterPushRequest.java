/*
 * Builds a request that removes this user's push registration. The body is signed with a digest
 * over body, timestamp and nonce, in the same order as registration. parseResponse logs whether
 * the code equals "0" and stores the response for getResult.
 */
package com.wellavan.dhcloud.module.push.http;

import android.os.Handler;

import app.net.task.BaseResponse;
import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;

import zk.push.util.PushLogger;

public class UnregisterPushRequest extends RequestTask {

    private BaseResponse response;

    public UnregisterPushRequest(Handler handler) {
        super();
        this.setType(33);
        String stamp = System.currentTimeMillis() + "";
        String nonce = CommonUtil.getNonce() + "";
        this.setUrl(CommonUtil.getPnsUrl()
                + "/api/v2/pushUnRegister/" + stamp + "/" + nonce);
        this.setHandler(handler);
        String dateString = stamp + "";

        // Only the user id goes into this body; unlike registration, no model or token is sent.
        String paramsStr = "" + CommonUtil.getUserId()+"\"}";
        params.put("", paramsStr);
        String pnsDigest = CommonUtil.digest(paramsStr + dateString + nonce + "");
        params.put("pns.digest", pnsDigest);

    }

    @Override
    public boolean parseResponse(String res) {
        response = new Gson().fromJson(res, BaseResponse.class);
        // Reads response directly, so a reply that Gson turns into null, such as an empty string,
        // throws here instead of returning true.
        PushLogger.write("unregister result isSuc:" + ("0".equals(response.getCode())) + " msg:" + response.getMessage());
        return true;
    }

    @Override
    public BaseResponse getResult() {
        return this.response;
    }
}
