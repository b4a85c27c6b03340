/*
 * Each test builds one, either in try-with-resources or in setUp and tearDown. The constructor
 * binds a free port and starts serving, and url gives the base address. Requests queue up in
 * arrival order for the test to poll, and close stops the server with no delay.
 */
package app.net.task;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A tiny HTTP server on 127.0.0.1 for tests: every path gets the same answer, and each request
 * is recorded as "path body".
 */
public class RecordingServer implements AutoCloseable {

    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public RecordingServer(final int status, final String body, final String... setCookies) throws IOException {
        // Port 0 lets the system pick a free port; url reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + read(exchange.getRequestBody()));
            for (String cookie : setCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that there is no response body; a length of 0 would
            // mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The path of a recorded request. */
    public static String path(String request) {
        // Returns the text up to the first space, since requests are stored as path, space, body.
        return request == null ? null : request.substring(0, request.indexOf(' '));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the stream reports no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
