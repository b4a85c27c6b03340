// Stand-in for the app's log service (https://app1.logservice.example/services/xLocService), which
// cannot be had: an HTTPS server (the JDK's com.sun.net.httpserver) on 127.0.0.1 port 443, where test
// runs map the host name (stubs/hosts). It keeps every upload it receives and answers as the service
// does: <resultcode>0</resultcode> for an UPLOADLOG command with its key and a zip body, another code
// otherwise. Its certificate is made at start with the JDK's keytool in the folder the caller names;
// trustStore() is the file a client JVM must trust (javax.net.ssl.trustStore). It speaks the JVM's default
// TLS at start: inside a Robolectric test that is Conscrypt, as for the app's client.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LogService extends HttpsStandIn {

    public static final String HOST = "app1.logservice.example";
    public static final String PATH = "/services/xLocService";

    /** One upload as received: its headers (names in lower case) and the raw body. */
    public static class Upload {
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;
    }

    /** Every upload received, in order. */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    private LogService(File dir) throws Exception {
        super(dir, "logservice", HOST);
    }

    /** Makes the certificate in dir and starts listening on 127.0.0.1:443. */
    public static LogService start(File dir) throws Exception {
        LogService service = new LogService(dir);
        service.startServing();
        return service;
    }

    @Override
    void serve(HttpExchange ex) throws IOException {
        try {
            if (!PATH.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "not found");
                return;
            }
            Upload upload = new Upload();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                upload.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            upload.body = Https.readAll(ex.getRequestBody());
            uploads.add(upload);
            send(ex, 200, "<response><resultcode>" + resultCode(upload) + "</resultcode></response>");
        } finally {
            ex.close();
        }
    }

    /** 0 when the command, the key ("dinghuo_<company>|<user>|-1|-1|-1", Base64) and a zip body are there. */
    private static int resultCode(Upload upload) {
        if (!"UPLOADLOG".equals(upload.headers.get("cmd"))) {
            return 1;
        }
        String key;
        try {
            key = new String(Base64.getMimeDecoder().decode(String.valueOf(upload.headers.get("key"))),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return 2;
        }
        if (!key.startsWith("dinghuo_") || !key.endsWith("|-1|-1|-1")) {
            return 2;
        }
        boolean zip = upload.body.length >= 4 && upload.body[0] == 'P' && upload.body[1] == 'K';
        return zip ? 0 : 3;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
