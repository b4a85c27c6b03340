// Stand-in for xUtils 2 (com.lidroid.xutils, not served), its HttpUtils. A request goes out for
// real with the JDK's HttpURLConnection on a background thread; its answer reaches the callback on
// the main thread afterwards (the body as a String on a 2xx status, else an HttpException). Cookies
// live in the cookie store of the client's DefaultHttpClient (the store configured, else the
// client's own): the ones that match the URL go with the request, and the ones the response sets
// are added to it (Apache httpclient's default cookie rules, served).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DefaultCookieSpec;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    private static final int TIMEOUT_MILLIS = 15000;

    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Requests of this client use this store; null keeps the client's own. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) {
            httpClient.setCookieStore(cookieStore);
        }
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Unlike xUtils 2, whose send returns a cancellable HttpHandler and also calls onStart and
     * onLoading, this returns nothing, so a request cannot be cancelled, and the callback gets
     * only onSuccess or onFailure.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<T> response = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseInfo<T> execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            CookieStore cookieStore = httpClient.getCookieStore();
            CookieSpec cookieSpec = new DefaultCookieSpec();
            String path = target.getPath().isEmpty() ? "/" : target.getPath();
            int port = target.getPort() < 0 ? target.getDefaultPort() : target.getPort();
            CookieOrigin origin = new CookieOrigin(target.getHost(), port, path, "https".equalsIgnoreCase(target.getProtocol()));

            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(method.name());

            cookieStore.clearExpired(new Date());
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookieStore.getCookies()) {
                if (cookieSpec.match(cookie, origin)) {
                    matching.add(cookie);
                }
            }
            if (!matching.isEmpty()) {
                for (Header header : cookieSpec.formatCookies(matching)) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }

            byte[] body = params == null ? new byte[0] : EntityUtils.toByteArray(params.getEntity());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                    continue;
                }
                for (String value : header.getValue()) {
                    try {
                        for (Cookie cookie : cookieSpec.parse(new BasicHeader("Set-Cookie", value), origin)) {
                            cookieSpec.validate(cookie, origin);
                            cookieStore.addCookie(cookie);
                        }
                    } catch (MalformedCookieException e) {
                        // a cookie the rules refuse is not stored, as in a browser
                    }
                }
            }
            if (status < 200 || status >= 300) {
                throw new HttpException(status, connection.getResponseMessage());
            }
            String result = read(connection.getInputStream(), charsetOf(connection.getContentType()));
            return new ResponseInfo<>((T) result);
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
