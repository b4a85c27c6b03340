/*
 * Receives a request's outcome along with the tag the caller passed to HttpUtil.post.
 */
package cn.com.velnotor.bsintegpay.util;

import com.lidroid.xutils.http.ResponseInfo;

public interface HttpCallback {
	void onSuccess(ResponseInfo<String> result, String tag);
	void onFailure(String message, String tag);
}
