/*
 * Fetches products by a pdIds string in a single request and parses the reply with the hot-product
 * model; nothing is cached.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

/**
 * 商品列表
 */
public class ProductListRequest extends RequestTask {
    private HttpGetHotProductResponse response;

    public ProductListRequest(Handler handler, String pdIds) {
        super();
        setType(43);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryPds.action");
        setHandler(handler);
        JSONObject object = new JSONObject();
        try {
            // pdIds is passed through as given, with no splitting or checking here.
            object.put("pdIds", pdIds);
            // page and rows are sent as strings and fixed to the first page of 100, so only the
            // first 100 matches are asked for.
            object.put("page", "1");
            object.put("rows", "100");
            setBody(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetHotProductResponse.class);
        return true;
    }

    @Override
    public HttpGetHotProductResponse getResult() {
        return response;
    }
}
