// Part of the backend stand-in (see BackendServer): photos and voice from pages: image and voice upload and download.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

class MediaApi {

    static void register(BackendServer server) {
        registerImage(server);
        registerVoice(server);
    }

    // ---- voice (recordings from pages) --------------------------------------------------------

    /**
     * The URL a page gives uploadVoice: a multipart form with the file part "uploadfile" (its
     * file name, then the page's formData). A file taken is served back at
     * /voice/files/<n>/<file name>; that URL is the answer's data, the serverId downloadVoice
     * fetches. Both need the session's token.
     */
    private static void registerVoice(final BackendServer server) {
        final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();
        server.route("/voice/upload.action", call -> {
            server.requireSession(call);
            final byte[] file = call.files.get("uploadfile");
            if (file == null || file.length == 0) {
                return server.fail("0", "没有上传的文件");
            }
            String path = "/voice/files/" + count.incrementAndGet() + "/" + call.param("uploadfile");
            server.route(path, get -> {
                server.requireSession(get);
                return new BackendServer.Raw(200, "audio/wav", file);
            });
            return server.ok(server.url() + path);
        });
    }

    // ---- image (photos from pages) ------------------------------------------------------------

    /**
     * The upload URL of UploadService and uploadImage: a multipart form with the file part
     * "uploadfile". The body is "0" when the file is taken; any other text says what was wrong.
     * A file taken is served back under served_prefix + tenantId + "/" + uploadDir + fileName.
     * The pictures of the data file are served as JPEGs drawn from their size and colours.
     */
    private static void registerImage(final BackendServer server) {
        final JsonObject image = server.data.getAsJsonObject("media").getAsJsonObject("image");
        for (JsonElement e : image.getAsJsonArray("pictures")) {
            JsonObject p = e.getAsJsonObject();
            servePicture(server, p.get("path").getAsString(), drawPicture(p.get("width").getAsInt(),
                    p.get("height").getAsInt(), color(p, "color"), color(p, "mark")));
        }
        server.route("/fhUpload/", call -> {
            server.requireSession(call);
            byte[] file = call.files.get("uploadfile");
            String tenantId = call.param("tenantId");
            String fileName = call.param("fileName");
            String uploadDir = call.param("uploadDir");
            if (file == null || file.length == 0) {
                return "no file";
            }
            if (!String.valueOf(file.length).equals(call.param("fileSize"))) {
                return "fileSize mismatch";
            }
            if (call.param("client_code").isEmpty() || tenantId.isEmpty() || fileName.isEmpty()) {
                return "client_code, tenantId and fileName are required";
            }
            // uploadImage also sends hashCode: MD5 of the file part's name followed by the size
            if (call.params.containsKey("hashCode")
                    && !md5(call.param("uploadfile") + file.length).equals(call.param("hashCode"))) {
                return "hashCode mismatch";
            }
            if (!uploadDir.isEmpty() && !uploadDir.endsWith("/")) {
                uploadDir += "/";
            }
            servePicture(server, image.get("served_prefix").getAsString() + tenantId + "/" + uploadDir + fileName, file);
            return "0";
        });
    }

    private static void servePicture(BackendServer server, String path, final byte[] jpeg) {
        server.route(path, call -> new BackendServer.Raw(200, "image/jpeg", jpeg));
    }

    /** A plain picture: the background colour with a block of the mark colour in its middle. */
    private static byte[] drawPicture(int width, int height, Color background, Color mark) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(mark);
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Color color(JsonObject o, String key) {
        return new Color(Integer.parseInt(o.get(key).getAsString().substring(1), 16));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
