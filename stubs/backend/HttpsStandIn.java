// Part of the backend stand-in: what the HTTPS stand-ins at the code's fixed hosts (LogService, PayApi)
// share: a server on 127.0.0.1:443 with a certificate for the host, made in the caller's folder, and the
// trust store a test JVM must trust (javax.net.ssl.trustStore).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;

public abstract class HttpsStandIn {

    private final HttpsServer https;
    private final File trustStore;

    HttpsStandIn(File dir, String name, String host) throws Exception {
        trustStore = Https.trustStore(dir, name);
        https = Https.server(dir, name, host);
        https.createContext("/", this::serve);
    }

    abstract void serve(HttpExchange ex) throws IOException;

    void startServing() {
        https.start();
    }

    public File trustStore() {
        return trustStore;
    }

    public String trustStorePassword() {
        return Https.PASSWORD;
    }

    public void stop() {
        https.stop(0);
    }
}
