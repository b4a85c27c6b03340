// Part of the backend stand-in (see BackendServer): live streams: index card, live list, pull data, live logs.
// Rooms come from the "live" section of data.json. Every path needs a signed-in user. The pull data hands
// the user an IM identity (app id of the section, user id and signature made from the session's mobile)
// and the stream URLs under the section's "stream_base" (a test running its own stream server sets it).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

class LiveApi {

    static void register(BackendServer server) {
        server.route("/emlive/watch/queryIndexData.action", call -> {
            server.requireSession(call);
            JsonObject live = live(server);
            JsonArray list = new JsonArray();
            for (JsonObject room : rooms(server)) {
                // the card shows rooms live now or still to come
                if (list.size() < live.get("index_rows").getAsInt() && !"2".equals(str(room, "live_status"))) {
                    list.add(listed(server, room));
                }
            }
            return server.ok(withList(list));
        });
        server.route("/emlive/watch/queryListData.action", call -> {
            server.requireSession(call);
            int page = pageOf(call);
            if (page < 1) {
                return server.fail("0", "页码不正确");
            }
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject room : rooms(server)) {
                all.add(listed(server, room));
            }
            JsonArray list = new JsonArray();
            for (JsonObject room : BackendServer.page(all, page, live(server).get("page_rows").getAsInt())) {
                list.add(room);
            }
            return server.ok(withList(list));
        });
        server.route("/emlive/watch/getPullData.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            JsonObject body = json(call);
            JsonObject room = room(server, str(body, "live_id"));
            if (room == null) {
                return server.fail("0", "直播不存在");
            }
            if (!"1".equals(str(body, "client_type"))) {
                return server.fail("0", "客户端类型不正确");
            }
            JsonObject live = live(server);
            JsonObject data = listed(server, room);
            String imId = "u" + session.mobile;
            String stream = str(room, "stream");
            boolean playing = "1".equals(str(room, "live_status")) && !stream.isEmpty();
            String base = str(live, "stream_base");
            data.addProperty("anchor", str(room, "anchor"));
            data.addProperty("im_appid", str(live, "im_appid"));
            data.addProperty("im_group_id", str(room, "im_group_id"));
            data.addProperty("im_id", imId);
            data.addProperty("im_name", "用户" + session.mobile.substring(Math.max(0, session.mobile.length() - 4)));
            data.addProperty("im_usersig", sign(str(live, "im_appid") + ":" + imId));
            data.addProperty("pull_url", playing ? base + "/" + stream : "");
            data.addProperty("pull_stream_type", "0");
            data.addProperty("accelerate_push_url", playing ? base + "/" + stream + "_" + imId : "");
            data.addProperty("customer_data", "{\"mobile\":\"" + session.mobile + "\"}");
            JsonObject answer = server.ok(data);
            answer.addProperty("success", true);
            return answer;
        });
        server.route("/emlive/watch/saveLogData.action", call -> {
            server.requireSession(call);
            JsonObject body = json(call);
            JsonObject room = room(server, str(body, "live_id"));
            String type = str(body, "data_type");
            if (room == null || !("1".equals(type) || "2".equals(type))) {
                return server.fail("0", "参数错误");
            }
            if ("2".equals(type)) {
                // a like adds its count to the room's likes
                int likes = Integer.parseInt(str(room, "like_num")) + Integer.parseInt(str(body, "like_num"));
                room.addProperty("like_num", String.valueOf(likes));
            }
            return server.ok(null);
        });
    }

    private static JsonObject live(BackendServer server) {
        return server.data.getAsJsonObject("live");
    }

    private static List<JsonObject> rooms(BackendServer server) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement room : live(server).getAsJsonArray("rooms")) {
            rooms.add(room.getAsJsonObject());
        }
        return rooms;
    }

    private static JsonObject room(BackendServer server, String liveId) {
        for (JsonObject room : rooms(server)) {
            if (str(room, "live_id").equals(liveId)) {
                return room;
            }
        }
        return null;
    }

    /** A room as lists show it: its public fields, pictures and share page as full URLs. */
    private static JsonObject listed(BackendServer server, JsonObject room) {
        JsonObject item = room.deepCopy();
        item.remove("stream");
        item.remove("anchor");
        item.remove("im_group_id");
        for (String key : new String[]{"cover_picture", "anchor_face", "share_url"}) {
            item.addProperty(key, server.url() + str(room, key));
        }
        return item;
    }

    private static JsonObject withList(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The page asked for: a positive whole number sent as text; anything else is 0. */
    private static int pageOf(BackendServer.Call call) {
        try {
            return Integer.parseInt(str(json(call), "page"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject json(BackendServer.Call call) {
        String text = new String(call.body, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", digest[i]));
        }
        return sb.toString();
    }
}
