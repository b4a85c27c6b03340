/*
 * Builds, per test, a fresh backend with a session for a fixed mobile and points the app's
 * CommonUtil at it. It also starts a loopback TCP server whose port is written into the backend's
 * live data as the stream base. Tests reach the backend's live JSON through live and room, post
 * anchor messages through the IM manager, and pump the main looper with idle and waitFor. Started
 * builds one before each test and stops it after.
 */
package com.wellavan.dhcloud.module.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.support.util.CommonUtil;
import backend.BackendServer;

/**
 * Shared setup of the live tests: the backend stand-in with a signed-in user, a stream server
 * (plain TCP, as the rtmp pull and push URLs reach it) whose address the backend hands out, and
 * the anchor side of a room posting through the IM stand-in.
 */
class LiveTestSupport {
    static final String MOBILE = "13800138000";

    final BackendServer server;
    final ServerSocket streams;
    /** Connections the stream server accepted (the player's pull, a link-mic push). */
    final List<Socket> streamClients = new CopyOnWriteArrayList<>();

    LiveTestSupport() throws IOException {
        server = BackendServer.start();
        // The server url and token are set here so that any activity built afterwards talks to
        // this backend as the signed-in user.
        CommonUtil.setServerUrl(server.url());
        CommonUtil.setToken(server.issueSession(MOBILE).token);
        // Port 0 takes a free port; the backlog is 50 and the socket listens on loopback only.
        streams = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // Accepts until stop closes the socket, whose IOException ends the loop; the
                // daemon flag keeps this thread from holding the JVM open.
                while (true) {
                    streamClients.add(streams.accept());
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
        // Written into the backend's data, so the rtmp URLs the app receives point at this server.
        live().addProperty("stream_base", "rtmp://127.0.0.1:" + streams.getLocalPort() + "/live");
    }

    JsonObject live() {
        // The object returned is the backend's own, so changing it alters later replies, as
        // LiveRoomTest does with im_appid.
        return server.data.getAsJsonObject("live");
    }

    JsonObject room(String liveId) {
        for (com.google.gson.JsonElement e : live().getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("live_id").getAsString().equals(liveId)) {
                return e.getAsJsonObject();
            }
        }
        // An unknown id fails the test, with the id as the message.
        throw new AssertionError(liveId);
    }

    /** The room's anchor as the IM service knows them. */
    V2TIMUserInfo anchor(String liveId) {
        JsonObject room = room(liveId);
        return new V2TIMUserInfo(room.get("anchor").getAsString(), room.get("anchor_name").getAsString(), null);
    }

    /** The anchor side posts a room message (cmd, msg) to the room's IM group. */
    void anchorSays(String liveId, int cmd, String msg) throws Exception {
        // cmd goes out as a string, so 2 becomes "2"; msg is a JSON text or empty.
        JSONObject signal = new JSONObject().put("type", "roomMsg").put("cmd", String.valueOf(cmd)).put("msg", msg);
        V2TIMManager.deliverGroupCustomMessage(room(liveId).get("im_group_id").getAsString(), anchor(liveId),
                signal.toString().getBytes(StandardCharsets.UTF_8));
        // Idling runs the room's handling of the delivered message, so callers can assert right
        // after.
        idle();
    }

    void stop() throws IOException {
        // Closing the server socket first ends the accept loop; then the accepted connections and
        // the backend are closed.
        streams.close();
        for (Socket s : streamClients) {
            s.close();
        }
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit; a final idle and check follow, so a condition
        // met during the last round still passes.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in 5 s");
        }
    }

    /** For a test class: the live stand-ins started before each test and stopped after it. */
    public abstract static class Started {
        protected LiveTestSupport live;

        @Before
        public void startLive() throws Exception {
            live = new LiveTestSupport();
        }

        @After
        public void stopLive() throws Exception {
            live.stop();
        }
    }
}
