/*
 * Reads a customer's sign status by cmId and returns the "signStatus" string from the reply's
 * "data" object. The value is taken only when the reply's code is "1"; otherwise, or on any parse
 * error, the result stays null.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import org.json.JSONObject;

public class SignStatusRequest extends RequestTask {

	private String signStatus;

	public SignStatusRequest(Handler handler, String cmId) {
		setType(38);
		setUrl(CommonUtil.getServerUrl() + "/emsvr/sign/querySign.action");
		setHandler(handler);

		params.put("cmId", cmId);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			// optString turns a numeric code 1 into "1", so both number and string forms of the
			// code match.
			if ("1".equals(object.optString("code"))) {
				if (object.has("data")) {
					// optJSONObject returns null when "data" is not an object; reading from it
					// then throws, and the catch leaves signStatus null.
					JSONObject dataObject = object.optJSONObject("data");
					signStatus = dataObject.optString("signStatus", "");
				}
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public String getResult() {
		return signStatus;
	}
}
