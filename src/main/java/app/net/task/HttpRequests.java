/*
 * Sends HTTP requests through one shared OkHttp client and turns the response into a body string,
 * a stream or the raw Response. Each public sender adds the common identity headers first, then
 * the caller's headers, then runs the call synchronously on the calling thread, which is why the
 * executors in this package call these methods from worker threads. On a 2xx reply the Set-Cookie
 * values are flattened by extractHeaders and merged into the cookie held by CommonUtil, so the
 * next request sends them back. A 401 throws UnauthorizedException, whose constructor may show the
 * login dialog, and any other status throws a plain Exception.
 */
package app.net.task;

import android.text.TextUtils;

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloudksffbm.R;

import app.support.util.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequests {

	/**
	 * Used by postFile as the content type of the file body, whatever the file actually contains.
	 */
	private static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
	/**
	 * Content type of the single file part in uploadFile.
	 */
	private static final MediaType IMAGE_TYPE = MediaType.parse("image/jpg");
	/**
	 * One client shared by every call, so connection pooling and the timeouts apply to all
	 * requests.
	 */
	private static final OkHttpClient client;

	static {
		// A connect taking over 20 s, or a read or write stalling over 30 s, surfaces as
		// SocketTimeoutException, which the executors catch and count as a failed try.
		client = new OkHttpClient()
				.newBuilder()
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * Values are read from CommonUtil on every call, so a new token or cookie takes effect on the
	 * next request. Cookie and Authorization are sent only when non-empty; a token "abc" gives
	 * "Authorization: Bearer abc". Callers add their own headers afterwards with addHeader, which
	 * appends, so a repeated name is sent twice rather than replaced.
	 */
	private static void addCommonHeaders(Request.Builder builder) {
		builder.addHeader("User-Agent", "demoapp_android_"+CommonUtil.getUserId());
		builder.addHeader("dh_client_type", BaseApplication.getContext().getString(R.string.seriesnum));
		builder.addHeader("dh_imsi", CommonUtil.getImsi());
		builder.addHeader("dh_esn", CommonUtil.getEsn());
		builder.addHeader("dh_uid", String.valueOf(CommonUtil.getUserId()));
		builder.addHeader("dh_client_ver", CommonUtil.getVersionName());
		if (!TextUtils.isEmpty(CommonUtil.getCookie())) {
			builder.addHeader("Cookie", CommonUtil.getCookie());
		}
		if (!TextUtils.isEmpty(CommonUtil.getToken())) {
			builder.addHeader("Authorization", String.format("%s%s", "Bearer ", CommonUtil.getToken()));
		}
	}


	/**
	 * payload is a file path, not content: the file's bytes are streamed as the request body with
	 * the markdown type.
	 */
	public static String postFile(String url, HashMap<String, String> headers,
								  String payload) throws Exception {


		//okhttp3 post请求

		Request.Builder builder = new Request.Builder();

		// 组装公共Headers
		addCommonHeaders(builder);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}
		final File file = new File(payload);
		Request request = builder
				.url(url)
				.post(RequestBody.create(MARKDOWN_TYPE, file))
				.build();

		// Blocks until the server answers or a timeout fires.
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			HashMap<String, String> respHeaders =extractHeaders(response);
			String cookieStr = respHeaders.get("Set-Cookie");
			// When the reply has no Set-Cookie, cookieStr is null and mergeCookies receives that
			// null.
			CommonUtil.setCookie(CommonUtil.mergeCookies(CommonUtil.getCookie(), cookieStr));
			return response.body().string();
		}
		// Unauthorized error, logout
		if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// The body is read here so the constructor can parse code and message from it; the
			// dialog side effects happen before the throw.
			throw new UnauthorizedException(response.body().string());
		} else {
			throw new Exception("Unexpected code " + response);
		}
	}

	/**
	 * Makes two passes over the headers: the first prints every header except Set-Cookie to
	 * standard output, and the second builds the map. All Set-Cookie headers collapse into one
	 * "Set-Cookie" entry holding only the name=value part of each, joined by ';'. Example: "a=1;
	 * Path=/" and "b=2" give "a=1;b=2". For any other name that repeats, the last value wins.
	 */
	public static HashMap<String, String> extractHeaders(Response response) {
		HashMap<String, String> headers = new HashMap<>();
		Headers respHeaders = response.headers();
		for (int i = 0; i < respHeaders.size(); i++) {
			// 不输出Cookie内容
			if (!"Set-Cookie".equalsIgnoreCase(respHeaders.name(i))) {
				System.out.println(respHeaders.name(i) + ": " + respHeaders.value(i));
			}
		}
		final int size = respHeaders.size();
		for (int i=0; i<size; i++) {
			String key = respHeaders.name(i);
			if (key.equalsIgnoreCase("Set-Cookie")) {
				String value = respHeaders.value(i);
				if (value != null && value.length()>0) {
					int idx = value.indexOf(";");
					// A Set-Cookie starting with ';' falls through to put under its own name.
					// One with no ';' is the cookie itself.
					if (idx != 0) {
						// Cuts the attributes after the first ';', so "a=1; Path=/" keeps "a=1".
						String newValue = idx > 0 ? value.substring(0, idx) : value;
						String oldValue = headers.get("Set-Cookie");
						if (oldValue!=null && oldValue.length()>0) {
							// Joined without a space, matching the separator used when cutting.
							headers.put("Set-Cookie", oldValue+";"+newValue);
						} else {
							headers.put("Set-Cookie", newValue);
						}
						// Skips the generic put below, which would otherwise replace the merged
						// value with this raw header.
						continue;
					}
				}
			}
			// The key keeps the server's spelling, while the merged cookie entry always uses the
			// literal "Set-Cookie".
			headers.put(respHeaders.name(i), respHeaders.value(i));
		}

		return headers;
	}


	/**
	 * Returns the body as an unread stream, so the caller owns it and must close it to release the
	 * connection.
	 */
	public static InputStream getStream(String url, HashMap<String, String> headers) throws Exception {

		//okhttp3 get请求

		Request.Builder builder = new Request.Builder();

		// 组装公共Headers
		addCommonHeaders(builder);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}

		Request request = builder.url(url).build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			HashMap<String, String> respHeaders =extractHeaders(response);
			String cookieStr = respHeaders.get("Set-Cookie");
			CommonUtil.setCookie(CommonUtil.mergeCookies(CommonUtil.getCookie(), cookieStr));
			return response.body().byteStream();
		}
		// Unauthorized error, logout
		if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new UnauthorizedException(response.body().string());
		} else {
			throw new Exception("Unexpected code " + response);
		}
	}
	

	/**
	 * Sends params as an url-encoded form. A null params map gives an empty form.
	 */
	public static String postForm(String url, HashMap<String, String> headers,
			HashMap<String, String> params) throws Exception {

		//okhttp3 post请求

		Request.Builder builder = new Request.Builder();

		// 组装公共Headers
		addCommonHeaders(builder);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}

		FormBody.Builder bodyBuilder = new FormBody.Builder();

		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue();
				// A null or empty value is sent as an empty field, so every key in params reaches
				// the server.
				if (value == null || value.length()==0) {
					value = "";
				}
				bodyBuilder.add(entry.getKey(), value);
			}
		}


		Request request = builder.url(url).post(bodyBuilder.build()).build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			HashMap<String, String> respHeaders =extractHeaders(response);
			String cookieStr = respHeaders.get("Set-Cookie");
			CommonUtil.setCookie(CommonUtil.mergeCookies(CommonUtil.getCookie(), cookieStr));
			return response.body().string();
		}
		// Unauthorized error, logout
		if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new UnauthorizedException(response.body().string());
		} else {
			throw new Exception("Unexpected code " + response);
		}
	}
	
	/**
	 * Sends body as UTF-8 JSON text.
	 */
	public static String postJson(String url, HashMap<String, String> headers,
			String body) throws Exception {
		//okhttp3 post请求

		Request.Builder builder = new Request.Builder();

		// 组装公共Headers
		addCommonHeaders(builder);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}

		Request request = builder
				.url(url)
				.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
				.build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			HashMap<String, String> respHeaders =extractHeaders(response);
			String cookieStr = respHeaders.get("Set-Cookie");
			CommonUtil.setCookie(CommonUtil.mergeCookies(CommonUtil.getCookie(), cookieStr));
			return response.body().string();
		}
		// Unauthorized error, logout
		if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new UnauthorizedException(response.body().string());
		} else {
			throw new Exception("Unexpected code " + response);
		}

	}
	

	/**
	 * Builds a multipart form: one text part per param, then a single file part whose field name
	 * is uploadDir and whose filename is fileName. Any non-2xx status, 401 included, throws a
	 * plain Exception here, so no login dialog is raised by an upload.
	 */
	public static String uploadFile(String url, Map<String, String> headers,
			HashMap<String, String> params, String uploadDir, 
			String filePath, String fileName) throws Exception {

		//okhttp3 post请求

		Request.Builder builder = new Request.Builder();

		// 组装公共Headers
		addCommonHeaders(builder);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}

		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
			}
		}

		File file = new File(filePath);
		bodyBuilder.addFormDataPart(uploadDir, fileName, RequestBody.create(IMAGE_TYPE, file));

		Request request = builder.url(url).post(bodyBuilder.build()).build();
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			throw new Exception("Unexpected code " + response);
		}
		HashMap<String, String> respHeaders =extractHeaders(response);
		String cookieStr = respHeaders.get("Set-Cookie");
		CommonUtil.setCookie(CommonUtil.mergeCookies(CommonUtil.getCookie(), cookieStr));
		return response.body().string();
	}

	/**
	 * Sends no caller headers and returns the live Response with its body unread; the caller must
	 * consume or close it.
	 */
	public static Response get(String url) throws Exception {

		//okhttp3 get请求

		Request.Builder builder = new Request.Builder();

		// 组装公共Headers
		addCommonHeaders(builder);

		Request request = builder.url(url).build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			HashMap<String, String> respHeaders =extractHeaders(response);
			String cookieStr = respHeaders.get("Set-Cookie");
			CommonUtil.setCookie(CommonUtil.mergeCookies(CommonUtil.getCookie(), cookieStr));
			return response;
		}
		// Unauthorized error, logout
		if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new UnauthorizedException(response.body().string());
		} else {
			throw new Exception("Unexpected code " + response);
		}
	}
}
