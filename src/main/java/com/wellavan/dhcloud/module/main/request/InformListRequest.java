/*
 * Requests one page of notices, ten rows each, and parses the reply into HttpGetNoticeListResponse
 * without caching it.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetNoticeListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

/**
 * 公告列表
 */
public class InformListRequest extends RequestTask {
    private HttpGetNoticeListResponse response;

    public InformListRequest(Handler handler, int page) {
        super();
        setType(20);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/notice/client/v1/queryInforms.action");
        setHandler(handler);
        JSONObject object = new JSONObject();
        try {
            // page is sent as a number, so page 3 gives {"page":3,"rows":10}.
            object.put("page", page);
            object.put("rows", 10);
            setBody(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetNoticeListResponse.class);
        // Returns true whatever the content; getResult stays null until this method has run.
        return true;
    }

    @Override
    public HttpGetNoticeListResponse getResult() {
        return response;
    }
}
