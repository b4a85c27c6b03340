/*
 * Asks whether the customer holds any gift cards by posting a JSON body with cmId, supplyId,
 * tenantId and myAll set to the string "true". The result is a Boolean that is true only when the
 * reply's "data" is a non-empty array.
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardListRequest extends RequestTask {
	
	private boolean hasGiftCards = false;
	
	public GiftCardListRequest(Handler handler,String cmId,String supplyId,String tenantId){
		setType(37);
		setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/rebate/giftCard/client/v1/list.action");
		setHandler(handler);
		JSONObject data = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so a null id is left out of the
			// body rather than sent as null.
			data.put("cmId", cmId);
			data.put("supplyId", supplyId);
			data.put("tenantId", tenantId);
			data.put("myAll", "true");
			setBody(data.toString());
		} catch (JSONException e) {
		}
	}
	
	@Override
	public boolean parseResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("data")) {
				// If "data" is not an array, getJSONArray throws and the catch leaves hasGiftCards
				// false.
				JSONArray arr = object.getJSONArray("data");
				if (arr.length() > 0) {
					hasGiftCards = true;
				}
			}
		} catch (Exception e) {
		}
		return true;
	}
	

	@Override
	public Boolean getResult() {
		return hasGiftCards;
	}
	
}
