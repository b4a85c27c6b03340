package cn.com.velnotor.bsintegpay.util;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One static cookie store carries the session from one request to the next.
 */
public class HttpUtil {
	public static CookieStore cookieStore;
	
	/**
	 * The tag is handed back unchanged to the callback so the caller can tell requests apart.
	 */
	public static void post(final String url, c.f.a.d.c_2 params,final String tag, final HttpCallback callback) {
		final c.f.a.a_2 client = new c.f.a.a_2();
		
		if(cookieStore != null) {
			List<Cookie> storedCookies = cookieStore.getCookies();
			for(Cookie cookie:storedCookies){
			}
		}
		
		// The store is null until a response first leaves cookies.
		client.a(cookieStore);
		client.a(c.f.a.d.f.b_2.a_2.POST, url, params, new c.f.a.d.e.d_2<String>() {
			@Override
			public void a(c.f.a.d.d_2<String> result) {
	        	CookieStore preCookieStore = ((DefaultHttpClient) client.a())
						.getCookieStore();
	        	
	        	if(preCookieStore != null) {
	        		List<Cookie> cookies = preCookieStore.getCookies();
					for(Cookie cookie:cookies){
					}
					
	        		// The stored cookies are replaced only when the response left at least one
	        		// cookie; otherwise the previous ones are kept.
	        		if(cookies != null && cookies.size() > 0) {
						cookieStore = preCookieStore;
					}
	        	}
	        	
				callback.onSuccess(result, tag);
			}
			
			@Override
	        public void a(c.f.a.c.b_2 error, String message) {
	        	error.printStackTrace();
	        	// On failure only the message reaches the callback, and the cookies are left
	        	// unchanged.
	        	callback.onFailure(message, tag);
	        }
	    });
	}
}
