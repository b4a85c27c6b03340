/*
 * Queries the authentication status for a user id and cmId, which are sent as request params, and
 * maps the whole JSON reply onto HttpCertificationResponse with Gson. A body Gson cannot parse
 * throws from parseResponse, since nothing here catches it.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;

public class CertificationStatusRequest extends RequestTask {

	private HttpCertificationResponse certificationResponse;

	public CertificationStatusRequest(Handler handler, String userId,
			String cmId) {
		setType(25);
		setUrl(CommonUtil.getServerUrl()
				+ "/emsvr/signature/queryAuthStatusNew.action");
		setHandler(handler);

		params.put("userId", userId);
		params.put("cmId", cmId);
	}

	@Override
	public boolean parseResponse(String response) {
		Gson gson = new Gson();
		certificationResponse = gson.fromJson(response,
				HttpCertificationResponse.class);
		return true;
	}

	@Override
	public HttpCertificationResponse getResult() {
		return certificationResponse;
	}
}
