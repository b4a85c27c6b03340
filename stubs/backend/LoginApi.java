// Part of the backend stand-in (see BackendServer): the way in: login, SMS codes, supplier list and choice, session check, token refresh.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LoginApi {

    /** Failed password logins after which a login must carry a solved captcha (ticket, randstr). */
    static final int CAPTCHA_AFTER_FAILURES = 3;

    static void register(BackendServer server) {
        JsonObject login = server.data.getAsJsonObject("login");
        Map<String, Integer> failures = new ConcurrentHashMap<>();

        server.route("/login/sendLoginSmsVerifyCode.action", call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("\\d{11}")) {
                return server.fail("0", "请输入正确的手机号");
            }
            if (call.param("ticket").isEmpty() || call.param("randstr").isEmpty()) {
                return server.fail("0", "请先完成滑动验证");
            }
            server.issueSmsCode(mobile);
            return server.ok(null);
        });

        server.route("/login/mobileLoginBySms.action", call -> {
            String mobile = call.param("mobile");
            JsonObject user = user(login, mobile);
            if (call.params.containsKey("verifyCode")) {
                String code = server.smsCodes.get(mobile);
                if (code == null || !code.equals(call.param("verifyCode"))) {
                    return server.fail("1000", "验证码错误");
                }
                server.smsCodes.remove(mobile);
                if (user == null) {
                    return server.fail("104004003", "该手机号尚未注册");
                }
            } else {
                int failed = failures.getOrDefault(mobile, 0);
                if (failed >= CAPTCHA_AFTER_FAILURES && (call.param("ticket").isEmpty() || call.param("randstr").isEmpty())) {
                    return server.fail("1001", "请先完成滑动验证");
                }
                if (user == null || !str(user, "password").equals(call.param("password"))) {
                    failures.put(mobile, failed + 1);
                    return server.fail("1000", "手机号或密码错误");
                }
                failures.remove(mobile);
            }
            BackendServer.Session session = server.issueSession(mobile);
            session.supplierId = str(user, "defaultSupplier");
            return server.ok(loginData(server, login, user, session));
        });

        server.route("/login/sessionCheck.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            return server.ok(loginData(server, login, user(login, session.mobile), session));
        });

        server.route("/login/refreshToken.action", call -> {
            BackendServer.Session old = server.sessions.get(call.param("token"));
            if (old == null || !old.refreshToken.equals(call.param("refreshToken"))
                    || old.refreshExpireTime < System.currentTimeMillis()) {
                return server.fail("0", "登录已失效，请重新登录");
            }
            server.sessions.remove(old.token);
            BackendServer.Session session = server.issueSession(old.mobile);
            session.supplierId = old.supplierId;
            JsonObject data = new JsonObject();
            data.addProperty("token", session.token);
            data.addProperty("tokenExpireTime", session.expireTime);
            data.addProperty("refreshToken", session.refreshToken);
            data.addProperty("refreshTokenExpireTime", session.refreshExpireTime);
            data.addProperty("uid", user(login, session.mobile).get("uid").getAsLong());
            return server.ok(data);
        });

        server.route("/login/queryUserLoginSupplierListView.action", call -> {
            JsonObject user = user(login, server.requireSession(call).mobile);
            int fromIndex = call.intParam("fromIndex", -1);
            int limit = call.intParam("limit", 0);
            if (!call.param("uid").equals(str(user, "uid")) || fromIndex < 0 || limit <= 0) {
                return server.fail("0", "参数错误");
            }
            JsonArray ids = user.getAsJsonArray("suppliers");
            JsonArray list = new JsonArray();
            for (int i = fromIndex; i < Math.min(ids.size(), fromIndex + limit); i++) {
                list.add(supplier(server, user, ids.get(i).getAsString(), false));
            }
            JsonObject data = new JsonObject();
            data.add("supplierList", list);
            data.addProperty("total", ids.size());
            data.addProperty("limit", limit);
            data.addProperty("fromIndex", fromIndex);
            return server.ok(data);
        });

        server.route("/login/selectSupplier.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            JsonObject user = user(login, session.mobile);
            String id = call.param("supplierId");
            JsonObject supplier = user.getAsJsonArray("suppliers").contains(new JsonPrimitive(id))
                    ? supplier(server, user, id, true) : null;
            if (supplier == null || !call.param("uid").equals(str(user, "uid"))
                    || !call.param("customId").equals(str(supplier, "customId"))
                    || !call.param("tenantId").equals(str(supplier, "tenantId"))
                    || !call.param("type").equals(str(supplier, "type"))) {
                return server.fail("0", "未找到该客户供应商");
            }
            session.supplierId = id;
            return server.ok(supplier);
        });
    }

    /** The login reply's data: the session's token family, the user, the server's URLs and the chosen supplier. */
    private static JsonObject loginData(BackendServer server, JsonObject login, JsonObject user, BackendServer.Session session) {
        JsonObject data = new JsonObject();
        data.addProperty("token", session.token);
        data.addProperty("tokenExpireTime", session.expireTime);
        data.addProperty("refreshToken", session.refreshToken);
        data.addProperty("refreshTokenExpireTime", session.refreshExpireTime);
        data.addProperty("mobile", session.mobile);
        data.addProperty("uid", user.get("uid").getAsLong());
        for (Map.Entry<String, JsonElement> url : login.getAsJsonObject("urls").entrySet()) {
            data.addProperty(url.getKey(), server.url() + url.getValue().getAsString());
        }
        data.addProperty("hasDefaultSupplier", user.has("defaultSupplier"));
        if (session.supplierId != null && !session.supplierId.isEmpty()) {
            data.add("selectedSupplier", supplier(server, user, session.supplierId, false));
        }
        return data;
    }

    /** A supplier as the user sees it; full adds its menus (those of checkMenuInfo), system parameters, their hash and the shop decoration. */
    private static JsonObject supplier(BackendServer server, JsonObject user, String id, boolean full) {
        JsonObject login = server.data.getAsJsonObject("login");
        for (JsonElement e : login.getAsJsonArray("suppliers")) {
            JsonObject s = e.getAsJsonObject();
            if (!id.equals(str(s, "supplierId"))) {
                continue;
            }
            JsonObject out = s.deepCopy();
            out.remove("menus");
            out.addProperty("tenantUid", str(user, "uid"));
            out.addProperty("tenantUserName", str(user, "name"));
            if (full) {
                JsonArray menus = HomeApi.menusOf(server, id);
                out.add("menuInfo", menus);
                out.add("sysParms", login.get("sysParms").deepCopy());
                out.addProperty("hashCodeForMenuAndParm",
                        Integer.toHexString((menus.toString() + out.get("sysParms")).hashCode()));
                out.add("shopDecoration", login.get("shopDecoration").deepCopy());
            }
            return out;
        }
        return null;
    }

    private static JsonObject user(JsonObject login, String mobile) {
        for (JsonElement e : login.getAsJsonArray("users")) {
            if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
