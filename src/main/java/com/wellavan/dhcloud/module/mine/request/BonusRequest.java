/*
 * Requests the customer's bonus from the login service and reduces it to its whole-number part as
 * a string. Parse errors are swallowed and parseResponse always reports success, so a missing or
 * malformed "data" object leaves the result null.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import org.json.JSONObject;

public class BonusRequest extends RequestTask {
	
	private String bonus;
	
	public BonusRequest(Handler handler) {
		setType(24);
		setUrl(CommonUtil.getServerUrl() + "/login/getCusBonus.action");
		setHandler(handler);
	}
	
	@Override
	public boolean parseResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("data")) {
				JSONObject dataObject = object.getJSONObject("data");
				bonus = dataObject.optString("bonus", "");
				// Cuts at the first dot: "12.50" becomes "12" and "-3.7" becomes "-3", while "7"
				// is unchanged.
				if (bonus.contains(".")) {
					bonus = bonus.substring(0, bonus.indexOf("."));
				}
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public String getResult() {
		return bonus;
	}
}
