/*
 * Requests hot products for a supplier, up to 500 rows per page, parses them into
 * HttpGetHotProductResponse and caches the raw reply only for the first page.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;

/**
 * 热销商品
 */
public class HotProductRequest extends RequestTask {
    private HttpGetHotProductResponse response;
	/**
	 * Kept so that parseResponse can tell whether this request is for page 1.
	 */
	private int page;

    public HotProductRequest(Handler handler, int page, String supplyId) {
        super();
        setType(7);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryHotPds.action");
        setHandler(handler);
		this.page = page;
		JSONObject object = new JSONObject();
        try {
			object.put("page", page);
			object.put("rows", 500);
			object.put("supplyId", supplyId);
            setBody(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetHotProductResponse.class);
		// Only page 1 is cached, so later pages never overwrite the "hotproduct" snapshot; page 2,
		// for example, is parsed but nothing is written.
		if (this.page == 1) {
			FileUtils.writeText(AppDirs.autoCacheDir + "hotproduct", result);
		}
        return true;
    }

    @Override
    public HttpGetHotProductResponse getResult() {
        return response;
    }
}
