/*
 * Requests one page of the live-stream market list and parses the reply into
 * HttpGetZbMarketListResponse without caching it.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbMarketListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

/**
 * 直播市场
 */
public class LiveListRequest extends RequestTask {
    private HttpGetZbMarketListResponse response;

    public LiveListRequest(Handler handler, int page) {
        super();
        setType(27);
        setUrl(CommonUtil.getServerUrl() + "/emlive/watch/queryListData.action");
        setHandler(handler);
        JSONObject object = new JSONObject();
        try {
            // Unlike the other paged requests, page is sent as a string, for example {"page":"2"},
            // and no row count is given.
            object.put("page", String.valueOf(page));
            // If the JSON step throws, the exception is swallowed and no body is set.
            setBody(object.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetZbMarketListResponse.class);
        return true;
    }

    @Override
    public HttpGetZbMarketListResponse getResult() {
        return response;
    }
}
