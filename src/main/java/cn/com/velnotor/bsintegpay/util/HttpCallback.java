package cn.com.velnotor.bsintegpay.util;

/**
 * HttpUtil.post calls these with the tag it was given.
 */
public interface HttpCallback {
	void onSuccess(c.f.a.d.d_2<String> result, String tag);
	void onFailure(String message, String tag);
}
