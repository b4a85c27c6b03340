// Part of the backend stand-in: the HTTPS side of the stand-ins for fixed https hosts (LogService,
// PayApi), which listen on 127.0.0.1 port 443, where test runs map the host names (stubs/hosts). The
// host's certificate is made with the JDK's keytool in the folder the caller names (once a run per
// folder and name): <name>.p12 holds the key, <name>-trust.p12 the certificate a client JVM must trust.
package backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Https {

    static final String PASSWORD = "changeit";
    /** Key stores this run made (made once a run, then reused). */
    private static final Set<String> MADE = Collections.synchronizedSet(new HashSet<String>());

    private Https() {
    }

    /** The trust store holding the certificate of the stand-in called name. */
    static File trustStore(File dir, String name) {
        return new File(dir, name + "-trust.p12");
    }

    /** The host's key (made if need be) and a server on 127.0.0.1:443 speaking TLS with it, not yet started. */
    static HttpsServer server(File dir, String name, String host) throws Exception {
        dir.mkdirs();
        File keyStore = new File(dir, name + ".p12");
        File cert = new File(dir, name + ".cer");
        File trustStore = trustStore(dir, name);
        if (MADE.add(keyStore.getAbsolutePath())) {
            keyStore.delete();
            cert.delete();
            trustStore.delete();
            keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-alias", name, "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", name, "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = bind443();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    /** Port 443 is one for the machine: waits a while (up to 3 min) for another run's stand-in to let it go. */
    private static HttpsServer bind443() throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            } catch (BindException e) {
                if (tries >= 720) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
