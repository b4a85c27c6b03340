// Part of the backend stand-in (see BackendServer): the mine tab: account data, check-in, phone change.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class MineApi {

    static void register(BackendServer server) {
        JsonObject login = server.data.getAsJsonObject("login");
        JsonObject mine = server.data.getAsJsonObject("mine");
        // check-in request tokens already used: one check-in per token
        Set<String> signTokens = ConcurrentHashMap.newKeySet();

        server.route("/login/getCusBonus.action", call -> {
            JsonObject customer = customer(mine, selectedCustomId(login, server.requireSession(call)));
            if (customer == null) {
                return server.fail("0", "请先选择供应商");
            }
            JsonObject data = new JsonObject();
            data.addProperty("bonus", str(customer, "bonus"));
            return server.ok(data);
        });

        server.route("/emsvr/sign/querySign.action", call -> {
            JsonObject customer = ownCustomer(login, mine, server.requireSession(call), call.param("cmId"));
            if (customer == null) {
                return server.fail("0", "客户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("signStatus", LocalDate.now().toString().equals(str(customer, "lastSignDate")) ? "1" : "0");
            return server.ok(data);
        });

        server.route("/emsvr/sign/signIn.action", call -> {
            JsonObject customer = ownCustomer(login, mine, server.requireSession(call), call.param("cmId"));
            if (customer == null) {
                return server.fail("0", "客户不存在");
            }
            if (call.param("token").isEmpty() || !signTokens.add(call.param("token"))) {
                return server.fail("0", "请勿重复提交");
            }
            synchronized (customer) {
                if (LocalDate.now().toString().equals(str(customer, "lastSignDate"))) {
                    return server.fail("0", "今天已经签到过了");
                }
                customer.addProperty("lastSignDate", LocalDate.now().toString());
                customer.addProperty("lastSignLinkmanId", call.param("linkmanId"));
            }
            return server.ok(null);
        });

        server.route("/biz/std_mendian/rebate/giftCard/client/v1/list.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            JsonObject query = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject supplier = ownSupplier(login, session, str(query, "cmId"));
            if (supplier == null || !str(supplier, "supplierId").equals(str(query, "supplyId"))
                    || !str(supplier, "tenantId").equals(str(query, "tenantId"))) {
                return server.fail("0", "参数错误");
            }
            JsonArray cards = new JsonArray();
            for (JsonElement e : mine.getAsJsonArray("giftCards")) {
                JsonObject card = e.getAsJsonObject();
                if (str(card, "cmId").equals(str(query, "cmId")) && str(card, "supplyId").equals(str(query, "supplyId"))
                        && str(card, "tenantId").equals(str(query, "tenantId"))
                        && ("true".equals(str(query, "myAll")) || "1".equals(str(card, "status")))) {
                    cards.add(card.deepCopy());
                }
            }
            return server.ok(cards);
        });

        server.route("/biz/std_mendian/mine/client/v1/countOrderStatus.action", call -> {
            JsonObject customer = customer(mine, selectedCustomId(login, server.requireSession(call)));
            if (customer == null) {
                return server.fail("0", "请先选择供应商");
            }
            return server.ok(customer.get("orders").deepCopy());
        });

        server.route("/emsvr/signature/queryAuthStatusNew.action", call -> {
            JsonObject customer = customer(mine, selectedCustomId(login, server.requireSession(call)));
            if (customer == null) {
                return server.fail("0", "请先选择供应商");
            }
            JsonObject data = new JsonObject();
            data.addProperty("auth_status", str(customer, "companyAuthStatus"));
            return server.ok(data);
        });

        server.route("/emsvr/signature/queryPersonAuthStatus.action", call -> {
            JsonObject user = user(login, server.requireSession(call).mobile);
            if (!str(user, "uid").equals(call.param("linkmanId"))) {
                return server.fail("0", "联系人不存在");
            }
            JsonObject status = mine.getAsJsonObject("personAuthStatus");
            JsonObject data = new JsonObject();
            data.addProperty("auth_status", status.has(str(user, "uid")) ? str(status, str(user, "uid")) : "0");
            return server.ok(data);
        });

        server.route("/user/sendModifyPhoneNumMessage.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            String mobile = call.param("mobile");
            if (!mobile.matches("\\d{11}")) {
                return server.fail("0", "请输入正确的手机号");
            }
            if (mobile.equals(session.mobile)) {
                return server.fail("0", "新手机号不能与原手机号相同");
            }
            if (user(login, mobile) != null) {
                return server.fail("0", "该手机号已被注册");
            }
            server.issueSmsCode(mobile);
            return server.ok(null);
        });

        server.route("/user/modifyUserPhoneNum.action", call -> {
            BackendServer.Session session = server.requireSession(call);
            String mobile = call.param("mobile");
            String code = server.smsCodes.get(mobile);
            if (code == null || !code.equals(call.param("verifiedCode"))) {
                return server.fail("0", "验证码错误");
            }
            if (user(login, mobile) != null) {
                return server.fail("0", "该手机号已被注册");
            }
            server.smsCodes.remove(mobile);
            String old = session.mobile;
            user(login, old).addProperty("mobile", mobile);
            for (BackendServer.Session s : server.sessions.values()) {
                if (old.equals(s.mobile)) {
                    s.mobile = mobile;
                }
            }
            return server.ok(null);
        });
    }

    /** The customer id of the supplier the session chose, or null before a choice. */
    private static String selectedCustomId(JsonObject login, BackendServer.Session session) {
        JsonObject supplier = null;
        for (JsonElement e : login.getAsJsonArray("suppliers")) {
            if (str(e.getAsJsonObject(), "supplierId").equals(session.supplierId)) {
                supplier = e.getAsJsonObject();
            }
        }
        return supplier == null ? null : str(supplier, "customId");
    }

    /** One of the session user's suppliers, found by its customer id; null when the user has none such. */
    private static JsonObject ownSupplier(JsonObject login, BackendServer.Session session, String cmId) {
        JsonObject user = user(login, session.mobile);
        for (JsonElement e : login.getAsJsonArray("suppliers")) {
            JsonObject s = e.getAsJsonObject();
            if (user != null && str(s, "customId").equals(cmId)
                    && user.getAsJsonArray("suppliers").contains(s.get("supplierId"))) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject ownCustomer(JsonObject login, JsonObject mine, BackendServer.Session session, String cmId) {
        return ownSupplier(login, session, cmId) == null ? null : customer(mine, cmId);
    }

    /** The mine data of a customer; a customer without any starts with none of it. */
    private static JsonObject customer(JsonObject mine, String customId) {
        if (customId == null) {
            return null;
        }
        JsonObject customers = mine.getAsJsonObject("customers");
        synchronized (customers) {
            if (!customers.has(customId)) {
                JsonObject c = new JsonObject();
                c.addProperty("bonus", "0");
                c.addProperty("lastSignDate", "");
                c.addProperty("companyAuthStatus", "0");
                JsonObject orders = new JsonObject();
                orders.addProperty("to_be_confirmed_count", 0);
                orders.addProperty("to_be_delivered_count", 0);
                orders.addProperty("to_be_signed_count", 0);
                c.add("orders", orders);
                customers.add(customId, c);
            }
            return customers.getAsJsonObject(customId);
        }
    }

    private static JsonObject user(JsonObject login, String mobile) {
        for (JsonElement e : login.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "mobile").equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
