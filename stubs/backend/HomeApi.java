// Part of the backend stand-in (see BackendServer): the home screen: tabs, home page sections, popups, lease check, version check, scan login.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HomeApi {

    private static final String PD = "/biz/std_mendian/pd/client/v1/";
    private static final String NOTICE = "/biz/std_mendian/notice/client/v1/";

    /** QR codes shown by the PC login page, each with the mobile that confirmed it ("" while open). */
    private static final Map<String, String> QR_CODES = new ConcurrentHashMap<>();

    /** What the PC login page shows as its QR code: "QRCODE_LOGIN:" + a fresh code. */
    public static String issueQrCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        QR_CODES.put(code, "");
        return "QRCODE_LOGIN:" + code;
    }

    /** The mobile that confirmed a code, "" while it is open, null for a code never issued. */
    public static String qrConfirmedBy(String qrCode) {
        return QR_CODES.get(qrCode.substring(qrCode.indexOf(':') + 1));
    }

    static void register(BackendServer server) {
        JsonObject home = server.data.getAsJsonObject("home");

        server.route(NOTICE + "queryNotices.action", call -> {
            server.requireSession(call);
            JsonObject data = new JsonObject();
            data.add("notices", home.get("banners"));
            data.add("popAdvert", home.get("popAdvert"));
            return server.ok(data);
        });
        server.route(NOTICE + "queryInforms.action", call -> {
            server.requireSession(call);
            JsonObject body = body(call);
            JsonObject informs = home.getAsJsonObject("informs");
            JsonObject data = new JsonObject();
            data.add("emsvrLogUrl", informs.get("emsvrLogUrl"));
            data.add("tenant_name", informs.get("tenant_name"));
            // the app asks for page 0 as its first page
            data.add("informs", slice(informs.getAsJsonArray("list"), Math.max(1, intOf(body, "page", 1)),
                    intOf(body, "rows", 10)));
            return server.ok(data);
        });
        server.route(NOTICE + "updateAdvertClickNum.action", call -> {
            server.requireSession(call);
            return server.ok(null);
        });
        server.route("/stat/log.action", call -> {
            server.requireSession(call);
            return server.ok(null);
        });

        server.route("/login/checkMenuInfo.action", call ->
                server.ok(menusOf(server, server.requireSession(call).supplierId)));

        server.route(PD + "queryMinPriceProducts.action", call -> {
            JsonObject body = supplierBody(server, call);
            if (body == null) {
                return notChosen(server);
            }
            long now = System.currentTimeMillis();
            JsonArray list = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("minPrice")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("min_price_id", p.get("min_price_id"));
                o.add("name", p.get("name"));
                o.add("display_countdown", p.get("display_countdown"));
                o.addProperty("start_time", minutes(now - p.get("started_hours_ago").getAsLong() * 3600000L));
                o.addProperty("end_time", minutes(now + p.get("ends_in_hours").getAsLong() * 3600000L));
                JsonArray products = new JsonArray();
                for (JsonElement pe : p.getAsJsonArray("products")) {
                    JsonObject product = product(home, pe.getAsJsonObject().get("pd_id").getAsString());
                    product.add("sale_price", pe.getAsJsonObject().get("sale_price"));
                    product.add("hint", pe.getAsJsonObject().get("hint"));
                    products.add(product);
                }
                o.add("products", products);
                list.add(o);
            }
            JsonObject data = promotionHead(home, "tj");
            data.addProperty("server_time", BackendServer.now());
            data.add("minPrice", slice(list, intOf(body, "page", 1), intOf(body, "rows", 10)));
            return server.ok(data);
        });
        server.route(PD + "queryFullDiscounts.action", call -> promotions(server, call, "fullDiscounts", "mj"));
        server.route(PD + "queryMzPromotions.action", call -> promotions(server, call, "mzPromotions", "mz"));
        server.route(PD + "queryZhPromotions.action", call -> {
            JsonObject body = supplierBody(server, call);
            if (body == null) {
                return notChosen(server);
            }
            JsonObject data = promotionHead(home, "zh");
            data.add("zhPromotions", slice(home.getAsJsonArray("zhPromotions"), Math.max(1, intOf(body, "page", 1)),
                    intOf(body, "rows", 10)));
            return server.ok(data);
        });

        server.route(PD + "queryHotPds.action", call -> {
            JsonObject body = supplierBody(server, call);
            if (body == null) {
                return notChosen(server);
            }
            int page = intOf(body, "page", 0);
            int rows = intOf(body, "rows", 0);
            if (page < 1 || rows < 1) {
                return server.fail("0", "分页参数错误");
            }
            JsonObject hot = home.getAsJsonObject("hotProducts");
            // the hot list: each catalogue product in packs of 1..n, most sold first
            JsonArray all = new JsonArray();
            for (int pack = 1; pack <= hot.get("packs").getAsInt(); pack++) {
                for (JsonElement e : home.getAsJsonArray("products")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    if (pack > 1) {
                        p.addProperty("pd_id", p.get("pd_id").getAsString() + "-" + pack);
                        p.addProperty("spec", p.get("spec").getAsString() + "×" + pack);
                        p.addProperty("price",
                                String.format(Locale.ROOT, "%.2f", p.get("price").getAsDouble() * pack));
                    }
                    p.addProperty("name_spec", p.get("name").getAsString() + " " + p.get("spec").getAsString());
                    all.add(p);
                }
            }
            JsonObject data = new JsonObject();
            data.add("detailUrl", hot.get("detailUrl"));
            data.add("price_visible", hot.get("price_visible"));
            data.add("products", slice(all, page, rows));
            return server.ok(data);
        });
        server.route("/emsvr/showcase/goods/queryShowcaseGoods.action", call -> {
            if (supplierBody(server, call) == null) {
                return notChosen(server);
            }
            List<JsonObject> goods = new ArrayList<>();
            for (JsonElement e : home.getAsJsonArray("showcase")) {
                JsonObject w = e.getAsJsonObject();
                JsonObject product = product(home, w.get("pd_id").getAsString());
                JsonObject o = new JsonObject();
                o.add("id", w.get("id"));
                o.add("sequ", w.get("sequ"));
                o.add("goods_id", w.get("pd_id"));
                o.add("goods_name", product.get("name"));
                o.addProperty("goods_data", product.toString());
                goods.add(o);
            }
            goods.sort((a, b) -> a.get("sequ").getAsInt() - b.get("sequ").getAsInt());
            return server.ok(goods);
        });
        server.route(PD + "queryPds.action", call -> {
            server.requireSession(call);
            JsonObject body = body(call);
            JsonArray products = new JsonArray();
            for (String id : body.get("pdIds").getAsString().split(",")) {
                JsonObject product = product(home, id.trim());
                if (product != null) {
                    products.add(product);
                }
            }
            JsonObject data = new JsonObject();
            data.add("detailUrl", home.getAsJsonObject("hotProducts").get("detailUrl"));
            data.add("price_visible", home.getAsJsonObject("promotionPaths").get("price_visible"));
            data.add("products", slice(products, intOf(body, "page", 1), intOf(body, "rows", 100)));
            return server.ok(data);
        });

        server.route("/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action", call -> {
            server.requireSession(call);
            return server.ok(home.get("voucherCount"));
        });
        server.route("/app/dms/client/salesordermanager/queryWaitSentCount.action", call -> {
            server.requireSession(call);
            return server.ok(home.get("waitSentCount"));
        });
        server.route("/message/checkUnread.action", call -> {
            server.requireSession(call);
            JsonObject o = server.ok(null);
            o.addProperty("exist", home.get("unreadMessages").getAsInt() > 0);
            return o;
        });

        // the lease of the supplier's product: not available unless a test's own call granted it
        server.route("/user/availableProductDef.action", call -> {
            server.requireSession(call);
            return server.ok(Boolean.TRUE.equals(server.grants.get("lease")));
        });

        server.route("/client/checkVersion.action", call -> {
            String clientVer = call.param("clientVer");
            JsonObject latest = null;
            boolean force = false;
            for (JsonElement e : home.getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (compare(v.get("version").getAsString(), clientVer) > 0) {
                    force |= v.get("force").getAsBoolean();
                    latest = v;
                }
            }
            if (latest == null) {
                // no newer version: the client's own
                latest = new JsonObject();
                latest.addProperty("version", clientVer);
                latest.addProperty("file", "");
                latest.addProperty("msg", "");
            }
            String url = latest.get("file").getAsString().isEmpty() ? ""
                    : "http://" + call.header("Host") + "/download/" + latest.get("file").getAsString();
            JsonObject data = new JsonObject();
            data.add("clientversion", latest.get("version"));
            data.addProperty("clienturl", url);
            data.add("hintClientVersion", latest.get("version"));
            data.addProperty("hintClientUrl", url);
            data.addProperty("isforce", force ? "1" : "0");
            data.add("msg", latest.get("msg"));
            return server.ok(data);
        });
        for (JsonElement e : home.getAsJsonArray("versions")) {
            String file = e.getAsJsonObject().get("file").getAsString();
            server.route("/download/" + file, call -> new BackendServer.Raw(200,
                    "application/vnd.android.package-archive",
                    apk(e.getAsJsonObject().get("version").getAsString(), home.get("apkSize").getAsInt())));
        }

        server.route("/login/qrcodeLoginScan.action", call -> {
            BackendServer.Session s = server.requireSession(call);
            String code = call.param("qrCode");
            if (!"".equals(QR_CODES.get(code))) {
                return server.fail("0", "二维码已失效，请刷新后重新扫描");
            }
            QR_CODES.put(code, s.mobile);
            return server.ok(null);
        });
    }

    /** A supplier's menus: its own (login section), then the home page's quick menus. */
    public static JsonArray menusOf(BackendServer server, String supplierId) {
        JsonArray menus = new JsonArray();
        JsonObject login = server.data.getAsJsonObject("login");
        JsonObject supplier = find(login.getAsJsonArray("suppliers"), "supplierId", supplierId);
        if (supplier != null && supplier.has("menus")) {
            for (JsonElement id : supplier.getAsJsonArray("menus")) {
                JsonObject menu = find(login.getAsJsonArray("menus"), "id", id.getAsString());
                if (menu != null) {
                    menus.add(menu);
                }
            }
        }
        menus.addAll(server.data.getAsJsonObject("home").getAsJsonArray("menus"));
        return menus;
    }

    // ---- helpers --------------------------------------------------------------------------

    private static JsonObject body(BackendServer.Call call) {
        String text = new String(call.body, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    /** The JSON body of a supplier-scoped call, or null when its supplyId is not the session's chosen supplier. */
    private static JsonObject supplierBody(BackendServer server, BackendServer.Call call) {
        BackendServer.Session s = server.requireSession(call);
        JsonObject body = body(call);
        String supplyId = body.has("supplyId") ? body.get("supplyId").getAsString() : "";
        return s.supplierId == null || s.supplierId.equals(supplyId) ? body : null;
    }

    private static int intOf(JsonObject body, String name, int defaultValue) {
        try {
            return body.has(name) ? Integer.parseInt(body.get(name).getAsString().trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static JsonArray slice(JsonArray all, int page, int rows) {
        List<JsonElement> list = new ArrayList<>();
        all.forEach(list::add);
        JsonArray out = new JsonArray();
        BackendServer.page(list, page, rows).forEach(out::add);
        return out;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list != null && value != null) {
            for (JsonElement e : list) {
                if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject product(JsonObject home, String pdId) {
        JsonObject p = find(home.getAsJsonArray("products"), "pd_id", pdId);
        return p == null ? null : p.deepCopy();
    }

    private static JsonObject promotionHead(JsonObject home, String type) {
        JsonObject data = home.getAsJsonObject("promotionPaths").deepCopy();
        data.addProperty("promotion_type", type);
        return data;
    }

    /** Full-discount and gift promotions: each with the catalogue products it names. */
    private static JsonObject promotions(BackendServer server, BackendServer.Call call, String key, String type) {
        JsonObject home = server.data.getAsJsonObject("home");
        JsonObject body = supplierBody(server, call);
        if (body == null) {
            return notChosen(server);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : home.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray products = new JsonArray();
            for (JsonElement id : o.remove("pd_ids").getAsJsonArray()) {
                products.add(product(home, id.getAsString()));
            }
            o.add("products", products);
            list.add(o);
        }
        JsonObject data = promotionHead(home, type);
        data.add(key, slice(list, intOf(body, "page", 1), intOf(body, "rows", 10)));
        return server.ok(data);
    }

    private static JsonObject notChosen(BackendServer server) {
        return server.fail("0", "请先选择供应商");
    }

    private static String minutes(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** Dotted versions compared part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? number(as[i]) : 0;
            int y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An installable-looking package (a zip with a manifest entry and filler) of the given size. */
    private static byte[] apk(String version, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.wellavan.dhcloudksffbm\" versionName=\"" + version + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[Math.max(0, size - 400)]);
        }
        return out.toByteArray();
    }
}
