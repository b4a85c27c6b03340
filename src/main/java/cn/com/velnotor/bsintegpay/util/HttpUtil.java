/*
 * Sends form POST requests through xUtils and keeps one cookie store shared by all requests. Each
 * post builds a new client set to the stored cookies. On success it takes the client's cookie
 * store if that store holds any cookies, so later posts send them, and then hands the response and
 * tag to the callback. A failure prints the error and passes its message and tag on.
 */
package cn.com.velnotor.bsintegpay.util;

import java.util.List;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	public static CookieStore cookieStore;
	
	public static void post(final String url, RequestParams params,final String tag, final HttpCallback callback) {
		final HttpUtils client = new HttpUtils();
		
		client.configCookieStore(cookieStore);
		client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> result) {
	        	CookieStore preCookieStore = ((DefaultHttpClient) client.getHttpClient())
						.getCookieStore();
	        	
	        	if(preCookieStore != null) {
	        		List<Cookie> cookies = preCookieStore.getCookies();
					
	        		if(cookies != null && cookies.size() > 0) {
						cookieStore = preCookieStore;
					}
	        	}
	        	
				callback.onSuccess(result, tag);
			}
			
			@Override
	        public void onFailure(HttpException error, String message) {
	        	error.printStackTrace();
	        	callback.onFailure(message, tag);
	        }
	    });
	}
}
