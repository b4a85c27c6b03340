// Part of the backend stand-in (see BackendServer): web pages in the app: bridge signature check, files served and uploads stored.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

class H5Api {

    /** Where the files of the "h5" section and the uploaded files are served. */
    static final String FILES = "/h5/files/";

    static void register(BackendServer server) {
        JsonObject h5 = server.data.getAsJsonObject("h5");

        // A page's JS-SDK config: the signature is SHA-1 of "jsapi_ticket=&noncestr=&timestamp=&url="
        // (url without its #fragment), made with the ticket issued to the page's app id.
        server.route("/oauth2/checkJSSignature.action", call -> {
            String ticket = null;
            for (JsonElement app : h5.getAsJsonArray("jsApps")) {
                if (app.getAsJsonObject().get("appId").getAsString().equals(call.param("app_id"))) {
                    ticket = app.getAsJsonObject().get("ticket").getAsString();
                }
            }
            if (ticket == null) {
                return server.fail("0", "无效的appId");
            }
            String url = call.param("url");
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf('#'));
            }
            String signed = "jsapi_ticket=" + ticket + "&noncestr=" + call.param("noncestr")
                    + "&timestamp=" + call.param("timestamp") + "&url=" + url;
            if (call.param("timestamp").isEmpty() || call.param("noncestr").isEmpty()
                    || !sha1(signed).equalsIgnoreCase(call.param("signature"))) {
                return server.fail("0", "签名错误");
            }
            return server.ok(null);
        });

        for (JsonElement f : h5.getAsJsonArray("files")) {
            JsonObject file = f.getAsJsonObject();
            byte[] bytes = file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            serveFile(server, FILES + file.get("name").getAsString(), file.get("type").getAsString(), bytes);
        }

        // A page's uploadFile: multipart, file part "uploadfile", the page's formData as fields.
        // The file is stored and served back; data tells the page where.
        server.route("/h5/uploadFile.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            byte[] bytes = call.files.get("uploadfile");
            if (bytes == null || bytes.length == 0) {
                return server.fail("0", "没有收到文件");
            }
            String fileId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            String name = call.param("uploadfile");
            String path = FILES + fileId + "/" + name;
            serveFile(server, path, "application/octet-stream", bytes);
            JsonObject data = new JsonObject();
            data.addProperty("fileId", fileId);
            data.addProperty("fileName", name);
            data.addProperty("fileSize", bytes.length);
            data.addProperty("url", server.url() + path);
            data.addProperty("uploader", session.mobile);
            for (String key : call.params.keySet()) {
                if (!key.equals("uploadfile")) {
                    data.addProperty(key, call.param(key));
                }
            }
            return server.ok(data);
        });
    }

    /** Serves bytes on a path to a signed-in user (the app sends its Bearer token with every download). */
    private static void serveFile(BackendServer server, String path, String type, byte[] bytes) {
        server.route(path, call -> {
            server.requireSession(call);
            return new BackendServer.Raw(200, type, bytes);
        });
    }

    static String sha1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
