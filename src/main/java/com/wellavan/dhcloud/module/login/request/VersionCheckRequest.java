/*
 * Reports the client's version and device details to the server and stores the update information
 * it returns. The request is form-encoded, with the header set explicitly. parseResponse copies
 * the new and hinted versions, their client URLs, the force flag and a message into CommonUtil for
 * other code to read.
 */
package com.wellavan.dhcloud.module.login.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpVersionCheckResponse;
import com.wellavan.dhcloudksffbm.R;

/** 
* @ClassName: VersionCheckRequest 
* @Description: 检查版本是否有更新
 */
public class VersionCheckRequest extends RequestTask {

	/** 响应对象 */
    private HttpVersionCheckResponse response;

    public VersionCheckRequest(Handler handler){

        // 请求类型
        setType(13);

        // url
        setUrl(CommonUtil.getServerUrl()
                + "/client/checkVersion.action");

        // 业务处理handler
        setHandler(handler);
		
        // Content-Type
		this.headers.put("Content-Type", "application/x-www-form-urlencoded");
		
        // 参数
        this.params.put("appVer", "0.0.1");
		// appVer is the fixed "0.0.1", while clientVer carries the real version name; encec
		// carries the numeric user id as a string.
		this.params.put("clientId", BaseApplication.getContext().getString(R.string.seriesnum));
		this.params.put("clientVer",CommonUtil.getVersionName());
		this.params.put("encec",String.valueOf(CommonUtil.getUserId()));
		this.params.put("esn",CommonUtil.getEsn());
		this.params.put("imsi",CommonUtil.getImsi());
		this.params.put("screenheight",String.valueOf(CommonUtil.getScreenHeight()));
		this.params.put("screenwidth",String.valueOf(CommonUtil.getScreenWidth()));

	}

	@Override
	public boolean parseResponse(String httpResponse) {

		Gson gson = new Gson();
		this.response = gson.fromJson(httpResponse, HttpVersionCheckResponse.class);

		// Settings change only when the reply has data. isforce counts as forced only when it is
		// exactly "1", so "0", "true" or " 1" leave the update optional.
		if (response != null && response.getData() != null) {
			// 新版本号
			CommonUtil.setNewClientVersion(response.getData().getClientversion());
			// 客户端URL
			CommonUtil.setClientUrl(response.getData().getClienturl());
			// 提示新版本号
			CommonUtil.setHintClientVersion(response.getData().getHintClientVersion());
			// 提示客户端URL
			CommonUtil.setHintClientUrl(response.getData().getHintClientUrl());

			// 是否强制更新
			CommonUtil.setForceUpdate(response.getData().getIsforce().equals("1"));
			CommonUtil.setVersionMsg(response.getData().getMsg());
		}

		return true;
	}

	@Override
	public HttpVersionCheckResponse getResult() {
		return this.response;
	}
	
}
