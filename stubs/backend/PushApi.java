// Part of the backend stand-in (see BackendServer): push: token registration on the push API.
// The push API is the login reply's pns_url (the "login" section's urls: this server's root). The app
// posts /api/v2/pushRegister/<millis>/<nonce> and /api/v2/pushUnRegister/<millis>/<nonce> with two form
// fields: its JSON text (under a key the app keeps blank, and with the head of the JSON blank as well)
// and pns.digest, the MD5 of that text + millis + nonce. The API answers code "0" when it took the
// request, another code with a message when not.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PushApi {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");

    static void register(BackendServer server) {
        JsonObject login = server.data.getAsJsonObject("login");
        // the device token registered for each user id
        Map<String, String> tokens = new ConcurrentHashMap<>();

        server.route("/api/v2/pushRegister/*", call -> {
            Map<String, String> fields = fields(call, "/api/v2/pushRegister/");
            if (fields == null) {
                return server.fail("-1", "签名错误");
            }
            String userId = fields.get("userId");
            if (!isUser(login, userId)) {
                return server.fail("-2", "用户不存在");
            }
            if (fields.getOrDefault("token", "").isEmpty() || !fields.getOrDefault("model", "").matches("[1-4]")) {
                return server.fail("-3", "推送通道或设备标识无效");
            }
            tokens.put(userId, fields.get("token"));
            return server.fail("0", "成功");
        });

        server.route("/api/v2/pushUnRegister/*", call -> {
            Map<String, String> fields = fields(call, "/api/v2/pushUnRegister/");
            if (fields == null) {
                return server.fail("-1", "签名错误");
            }
            // the user id is the JSON's one value, the one whose key the app keeps blank
            if (tokens.remove(fields.get("")) == null) {
                return server.fail("-4", "设备未注册");
            }
            return server.fail("0", "成功");
        });
    }

    /**
     * The JSON text's values by key (the value whose key is blank under ""), or null when the
     * digest does not match the text, millis and nonce of the path.
     */
    private static Map<String, String> fields(BackendServer.Call call, String prefix) throws Exception {
        String[] stampNonce = call.path.substring(prefix.length()).split("/");
        String text = call.param("");
        if (stampNonce.length != 2 || !md5(text + stampNonce[0] + stampNonce[1]).equals(call.param("pns.digest"))) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("", text.substring(0, Math.max(0, text.indexOf('"'))));
        Matcher m = FIELD.matcher(text);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    private static boolean isUser(JsonObject login, String userId) {
        for (JsonElement e : login.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
