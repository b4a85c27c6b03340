/*
 * Requests live-stream index data with no body and parses the reply into
 * HttpGetZbIndexListResponse; nothing is cached, and getResult is null until parseResponse runs.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

/**
 * 直播索引
 */
public class LiveIndexRequest extends RequestTask {
    private HttpGetZbIndexListResponse response;

    public LiveIndexRequest(Handler handler) {
        super();
        setType(26);
        setUrl(CommonUtil.getServerUrl() + "/emlive/watch/queryIndexData.action");
        setHandler(handler);
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetZbIndexListResponse.class);
        return true;
    }

    @Override
    public HttpGetZbIndexListResponse getResult() {
        return response;
    }
}
