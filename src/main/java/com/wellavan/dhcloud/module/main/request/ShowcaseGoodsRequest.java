/*
 * Requests the showcase goods for one supplier and parses the reply into HttpGetShopWindowResponse
 * without caching it.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetShopWindowResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

/**
 * 橱窗商品
 */
public class ShowcaseGoodsRequest extends RequestTask {
    private HttpGetShopWindowResponse response;

    public ShowcaseGoodsRequest(Handler handler, String supplyId) {
        super();
        setType(42);
        setUrl(CommonUtil.getServerUrl() + "/emsvr/showcase/goods/queryShowcaseGoods.action");
        setHandler(handler);
        JSONObject object = new JSONObject();
        try {
			// supplyId is the only body field; a null value leaves the object empty, so {} is
			// sent.
			object.put("supplyId", supplyId);
            setBody(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetShopWindowResponse.class);
        // Returns true whatever the content; a malformed body throws from Gson.
        return true;
    }

    @Override
    public HttpGetShopWindowResponse getResult() {
        return response;
    }
}
