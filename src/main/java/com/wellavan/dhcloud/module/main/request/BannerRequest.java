/*
 * Fetches notices with no request body, parses the JSON into HttpGetBannerResponse and caches the
 * raw text under "banner"; getResult returns the parsed object.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;

/**
 * Banner
 */
public class BannerRequest extends RequestTask {
    private HttpGetBannerResponse response;

    public BannerRequest(Handler handler) {
        super();
        setType(6);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/notice/client/v1/queryNotices.action");
        setHandler(handler);
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();

        response = gson.fromJson(result, HttpGetBannerResponse.class);

        // The raw server text is cached, so a reader has to parse it again with the same model.
        FileUtils.writeText(AppDirs.autoCacheDir + "banner", result);
        // Returns true whatever the content; a malformed body throws from Gson instead of
        // returning false.
        return true;
    }

    @Override
    public HttpGetBannerResponse getResult() {
        return response;
    }
}
