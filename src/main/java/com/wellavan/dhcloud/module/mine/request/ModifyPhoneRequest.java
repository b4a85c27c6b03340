/*
 * Submits a new phone number with its verification code to the user service and maps the reply
 * onto HttpModifyPhoneResponse with Gson. The field is package-visible, unlike the private result
 * fields of the sibling requests.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneResponse;

public class ModifyPhoneRequest extends RequestTask {
	HttpModifyPhoneResponse modifyPhoneResponse;

	public ModifyPhoneRequest(Handler handler, String phoneNumber,
			String verifyCode) {
		setType(10);
		setUrl(CommonUtil.getServerUrl() + "/user/modifyUserPhoneNum.action");
		setHandler(handler);

		params.put("mobile", phoneNumber);
		params.put("verifiedCode", verifyCode);
	}

	@Override
	public boolean parseResponse(String response) {
		Gson gson = new Gson();
		modifyPhoneResponse = gson.fromJson(response,
				HttpModifyPhoneResponse.class);
		return true;
	}

	@Override
	public HttpModifyPhoneResponse getResult() {
		return modifyPhoneResponse;
	}
}
