// Stand-in for xUtils 2 (com.lidroid.xutils, not served), its HttpUtils under the obfuscated name
// the code uses (c.f.a.a_2). A request goes out for real with the JDK's HttpURLConnection on a
// background thread; its answer reaches the callback on the main thread afterwards (the body as a
// String on a 2xx status, else an HttpException). Cookies live in the cookie store of the client's
// DefaultHttpClient (the store configured, else the client's own): the ones that match the URL go
// with the request, and the ones the response sets are added to it (Apache httpclient's default
// cookie rules, served).
package c.f.a;

import android.os.Handler;
import android.os.Looper;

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

public class a_2 {
    private static final int TIMEOUT_MILLIS = 15000;

    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** configCookieStore: requests of this client use this store; null keeps the client's own. */
    public a_2 a(CookieStore cookieStore) {
        if (cookieStore != null) {
            httpClient.setCookieStore(cookieStore);
        }
        return this;
    }

    /** getHttpClient */
    public HttpClient a() {
        return httpClient;
    }

    /** send */
    public <T> void a(final c.f.a.d.f.b_2.a_2 method, final String url, final c.f.a.d.c_2 params,
                      final c.f.a.d.e.d_2<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final c.f.a.d.d_2<T> response = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(response);
                        }
                    });
                } catch (final c.f.a.c.b_2 e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    @SuppressWarnings("unchecked")
    private <T> c.f.a.d.d_2<T> execute(c.f.a.d.f.b_2.a_2 method, String url, c.f.a.d.c_2 params) throws c.f.a.c.b_2 {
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

            byte[] body = params == null ? new byte[0] : params.e().getBytes("UTF-8");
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
                throw new c.f.a.c.b_2(status, connection.getResponseMessage());
            }
            String result = read(connection.getInputStream(), charsetOf(connection.getContentType()));
            return new c.f.a.d.d_2<>((T) result);
        } catch (IOException e) {
            throw new c.f.a.c.b_2(e);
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
