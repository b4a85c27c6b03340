/*
 * Requests one page of special-price promotions for a supplier, ten rows per page, and caches the
 * raw reply under "tjpromotion" before getResult exposes the parsed model.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetTjPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;

/**
 * 特惠促销列表
 */
public class MinPriceProductRequest extends RequestTask {
    private HttpGetTjPromotionsResponse response;

    public MinPriceProductRequest(Handler handler, int page, String supplyId) {
        super();
        setType(35);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryMinPriceProducts.action");
        setHandler(handler);
        // Example: page 1 and supplier s1 give {"page":1,"rows":10,"supplyId":"s1"}; a null
        // supplyId leaves that key out.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("rows", 10);
			object.put("supplyId", supplyId);
            setBody(object.toString());
        } catch (JSONException e) {
            // If building the JSON fails, setBody is never called and the request goes out without
            // this body.
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();

        response = gson.fromJson(result, HttpGetTjPromotionsResponse.class);
        // Each page overwrites the same cache file, so it holds whichever page was fetched last.
        FileUtils.writeText(AppDirs.autoCacheDir + "tjpromotion", result);

        return true;
    }

    @Override
    public HttpGetTjPromotionsResponse getResult() {
        return response;
    }
}
