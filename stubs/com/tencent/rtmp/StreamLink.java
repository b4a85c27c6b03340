// Stand-in for the Tencent LiteAV SDK (not served; its streaming is native code): the network side
// of the stand-in player and pusher. No media is sent or decoded, but the stream server is really
// reached: an rtmp:// URL is a TCP connection to its host (port 1935 unless given), an http(s)://
// URL a GET that must answer 200. The link reports, on the main thread: connected, the first
// stream data (for http, the first bytes of the body; for rtmp, the open connection), the end of
// the stream (the server closed it) or a failure (unreachable, broken). Closing the link stops all
// further reports.
package com.tencent.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

abstract class StreamLink {
    private static final int TIMEOUT_MILLIS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private volatile boolean closed;
    private volatile Socket socket;
    private volatile HttpURLConnection http;

    StreamLink(String url) {
        this.url = url;
    }

    static boolean isRtmp(String url) {
        return url != null && url.startsWith("rtmp://");
    }

    static boolean isHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    void open() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                follow();
            }
        }, "StreamLink");
        thread.setDaemon(true);
        thread.start();
    }

    void close() {
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already gone
        }
        if (http != null) {
            http.disconnect();
        }
    }

    private void follow() {
        try {
            InputStream in;
            if (isRtmp(url)) {
                URI uri = new URI(url);
                socket = new Socket();
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), TIMEOUT_MILLIS);
                in = socket.getInputStream();
                report(Event.CONNECTED);
                report(Event.STREAMING);
            } else {
                http = (HttpURLConnection) new URL(url).openConnection();
                http.setConnectTimeout(TIMEOUT_MILLIS);
                int status = http.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                in = http.getInputStream();
                report(Event.CONNECTED);
                if (in.read() != -1) {
                    report(Event.STREAMING);
                }
            }
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the stand-in decodes nothing; it follows the stream until the server ends it
            }
            report(Event.ENDED);
        } catch (Exception e) {
            report(Event.FAILED);
        }
    }

    private void report(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    onEvent(event);
                }
            }
        });
    }

    enum Event { CONNECTED, STREAMING, ENDED, FAILED }

    /** On the main thread, while the link is open. */
    abstract void onEvent(Event event);
}
