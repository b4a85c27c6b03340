/*
 * Fetches the available-product definition from the server and keeps the reply's "data" field as a
 * plain string, which getResult returns.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import org.json.JSONObject;

public class AvailableProductRequest extends RequestTask{
    private String result;
    public AvailableProductRequest(Handler handler) {
        setType(41);
        setUrl(CommonUtil.getServerUrl() + "/user/availableProductDef.action");
        setHandler(handler);
    }

    @Override
    public boolean parseResponse(String resp) {
        try{
            JSONObject obj = new JSONObject(resp);
            // A malformed reply is swallowed and leaves result null. A reply without "data" gives
            // "". parseResponse returns true in both cases.
            result = obj.optString("data","");
        }catch (Exception e){
        }
        return true;
    }

    @Override
    public String getResult() {
        return result;
    }
}
