package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;

/**
 * Asks the order-status count endpoint with no parameters and maps the full JSON reply onto
 * HttpCountOrderResponse with Gson, returning that object as the result.
 */
public class CountOrderRequest extends RequestTask {
	
	private HttpCountOrderResponse countOrderResponse;
	
	public CountOrderRequest(Handler handler) {
		setType(14);
		setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/mine/client/v1/countOrderStatus.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String response) {
		Gson gson = new Gson();
		countOrderResponse = gson.fromJson(response,
				HttpCountOrderResponse.class);
		return true;
	}

	@Override
	public HttpCountOrderResponse getResult() {
		return countOrderResponse;
	}
}
