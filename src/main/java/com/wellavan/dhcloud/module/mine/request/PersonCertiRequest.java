/*
 * Queries a contact person's authentication status by linkmanId and returns the Gson-mapped
 * HttpPersonCertiResponse. As in the other Gson-based requests, parseResponse returns true when
 * parsing succeeds and lets a parse exception escape.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

public class PersonCertiRequest extends RequestTask {
	private HttpPersonCertiResponse personCertiResponse;

	public PersonCertiRequest(Handler handler, String linkmanId) {
		setType(34);
		setUrl(CommonUtil.getServerUrl() + "/emsvr/signature/queryPersonAuthStatus.action");
		setHandler(handler);

		params.put("linkmanId", linkmanId);
	}

	@Override
	public boolean parseResponse(String response) {
		Gson gson = new Gson();
		personCertiResponse = gson.fromJson(response,
				HttpPersonCertiResponse.class);
		return true;
	}

	@Override
	public HttpPersonCertiResponse getResult() {
		return personCertiResponse;
	}
}
