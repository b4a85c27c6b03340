/*
 * Requests one page of promotions for a supplier and parses the JSON reply with Gson into
 * HttpGetZhPromotionsResponse. It also saves the raw reply to a cache file. The caller picks the
 * page number; the page size is fixed.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;
import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZhPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsRequest extends RequestTask {
    private HttpGetZhPromotionsResponse response;

    public PromotionsRequest(Handler handler,int pageNumber,String supplyId) {

        setType(16);
        setUrl(CommonUtil.getServerUrl() +  "/biz/std_mendian/pd/client/v1/queryZhPromotions.action");

        setHandler(handler);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", pageNumber);
            // Every request asks for 10 rows, whatever page is asked for.
            obj.put("rows", 10);
            obj.put("supplyId", supplyId);
            setBody(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String resp) {
        response = new Gson().fromJson(resp, HttpGetZhPromotionsResponse.class);
        // The cache file is written only after Gson has parsed the reply. A malformed reply throws
        // from fromJson first, so the cached copy is left as it was.
        FileUtils.writeText(AppDirs.autoCacheDir+"zhpromotion",resp);
        return true;
    }

    @Override
    public HttpGetZhPromotionsResponse getResult() {
        return response;
    }
}
