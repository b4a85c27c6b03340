/*
 * Asks the user service to send a verification code to the given phone number, the first step
 * before ModifyPhoneRequest. The reply is mapped onto HttpModifyPhoneVerifyCodeResponse with Gson
 * and returned as the result.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneVerifyCodeResponse;

public class SendPhoneCodeRequest extends RequestTask {

	private HttpModifyPhoneVerifyCodeResponse verifyCodeResponse;

	public SendPhoneCodeRequest(Handler handler, String phoneNumber) {
		setType(9);
		setUrl(CommonUtil.getServerUrl()
				+ "/user/sendModifyPhoneNumMessage.action");
		setHandler(handler);

		params.put("mobile", phoneNumber);
	}

	@Override
	public boolean parseResponse(String response) {
		Gson gson = new Gson();
		verifyCodeResponse = gson.fromJson(response,
				HttpModifyPhoneVerifyCodeResponse.class);
		return true;
	}

	@Override
	public HttpModifyPhoneVerifyCodeResponse getResult() {
		return verifyCodeResponse;
	}
}
