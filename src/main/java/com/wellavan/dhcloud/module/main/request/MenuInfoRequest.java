/*
 * Fetches menu info and, when the reply has data, merges it into the cached supplier response, so
 * that the supplier cache file carries the latest menus.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMenusResponse;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;

/**
 * 菜单信息
 */
public class MenuInfoRequest extends RequestTask {
    private HttpGetMenusResponse response;

    public MenuInfoRequest(Handler handler) {
        super();
        setType(21);
        setUrl(CommonUtil.getServerUrl() + "/login/checkMenuInfo.action");
        setHandler(handler);
	}

    @Override
    public boolean parseResponse(String result) {
        Gson gson = new Gson();
        response = gson.fromJson(result, HttpGetMenusResponse.class);
        // The merge is skipped when parsing gives null or no data, which leaves the supplier cache
        // as it was.
        if (response != null && response.getData() != null) {
            try {
                // Read-modify-write: the cached supplier JSON is parsed, its data takes the new
                // menu info, and the whole object is written back under the same name; any
                // exception, such as Gson returning null for a null string, skips the write.
                HttpSelectSupplierResponse supplierResponse = gson.fromJson(FileUtils.readString(AppDirs.autoCacheDir + "supplier", BaseApplication.getContext()), HttpSelectSupplierResponse.class);
                supplierResponse.getData().setMenuInfo(response.getData());
                String resTxt = gson.toJson(supplierResponse);
                FileUtils.writeText(AppDirs.autoCacheDir + "supplier", resTxt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true even when the merge into the supplier cache failed.
        return true;
    }

    @Override
    public HttpGetMenusResponse getResult() {
        return response;
    }
}
