/*
 * Posts a sign-in with cmId, linkmanId and token as params and maps the reply onto the shared
 * BaseResponse type with Gson, rather than a request-specific model. The parsed object is returned
 * as the result.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.BaseResponse;
import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;

public class SignInRequest extends RequestTask {

	private BaseResponse signInResult;

	public SignInRequest(Handler handler, String cmId,
			String linkmanId, String token) {
		setType(39);
		setUrl(CommonUtil.getServerUrl() + "/emsvr/sign/signIn.action");
		setHandler(handler);

		params.put("cmId", cmId);
		params.put("linkmanId", linkmanId);
		params.put("token", token);
	}

	@Override
	public boolean parseResponse(String response) {
		Gson gson = new Gson();
		signInResult = gson.fromJson(response, BaseResponse.class);
		return true;
	}

	@Override
	public BaseResponse getResult() {
		return signInResult;
	}
}
