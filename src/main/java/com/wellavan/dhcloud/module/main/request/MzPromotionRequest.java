/*
 * Requests one page of gift promotions for a supplier, ten rows per page, and caches the raw reply
 * under "mzpromotion" before getResult exposes the parsed model.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMzPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;

/**
 * 赠品
 */
public class MzPromotionRequest extends RequestTask {
    private HttpGetMzPromotionsResponse response;

    public MzPromotionRequest(Handler handler, int page, String supplyId) {
        super();
        setType(15);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryMzPromotions.action");
        setHandler(handler);
        // Example: page 2 and supplier s1 give {"page":2,"rows":10,"supplyId":"s1"}; a null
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

        response = gson.fromJson(result, HttpGetMzPromotionsResponse.class);
        // Each page overwrites the same cache file, so it holds whichever page was fetched last.
        FileUtils.writeText(AppDirs.autoCacheDir + "mzpromotion", result);

        return true;
    }

    @Override
    public HttpGetMzPromotionsResponse getResult() {
        return response;
    }
}
