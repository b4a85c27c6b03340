// Part of the backend stand-in (see BackendServer): the dealer payment gateway
// (https://pay-gateway.example/open/sdkpay/...), a billing service that cannot be had. It is a server
// of its own: HTTPS (the JDK's com.sun.net.httpserver) on 127.0.0.1 port 443, where test runs map
// the host name (stubs/hosts). Its certificate is made at start (Https) in the folder
// the caller names; trustStore() is the file a client JVM must trust (javax.net.ssl.trustStore).
// Answers are computed from the request and from the "pay" section of data.json: the order's pay
// information (payee, account, amounts and fee rates by channel, the dealer's bank cards) under a
// deal token, the Alipay / WeChat QR replies, the quick-pay SMS code (sent to the card's phone: kept
// in smsCodes) and the quick payment, which checks the code and answers unpaid with the gateway's
// message unless a test's own call marked the order paid (markPaid). validatePayInfo opens a session
// (a cookie) that the other paths require. Every reply is {success, message, data, extra:{statusCode}}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayApi extends HttpsStandIn {

    public static final String HOST = "pay-gateway.example";
    public static final String BASE = "/open/sdkpay/";
    private static final String COOKIE = "SDKPAYSESSION";

    static void register(BackendServer server) {
        // The app's own backend has no payment paths: the gateway is a server of its own (start).
    }

    /** An order the gateway validated, under its deal token. */
    static class Deal {
        String token;
        String session;
        String orderId;
        BigDecimal amount;
        JsonObject merchant;
        JsonObject dealer;
    }

    /** A quick payment under way: the gateway order an SMS code was sent for. */
    static class QuickOrder {
        String orderNo;
        Deal deal;
        JsonObject card;
        BigDecimal amount;
        String code;
    }

    /** A refusal: answered success false with the gateway's code and message. */
    static class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The "pay" section of data.json. */
    public final JsonObject data;
    /** Codes sent "by SMS", by the card's phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The form of the last request on each path (validatePayInfo, payForAlipay, ...). */
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();

    private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Deal> deals = new ConcurrentHashMap<>();
    private final Map<String, QuickOrder> quickOrders = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Random random = new Random();

    private PayApi(File dir) throws Exception {
        super(dir, "paygateway", HOST);
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pay");
    }

    /** Makes the certificate in dir and starts listening on 127.0.0.1:443. */
    public static PayApi start(File dir) throws Exception {
        PayApi gateway = new PayApi(dir);
        gateway.startServing();
        return gateway;
    }

    /** Test hook: the payer's bank paid this order (the orderId the payment was started with). */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    // ---- paths --------------------------------------------------------------------------------

    private JsonObject answer(String path, Map<String, String> p, String session) throws Refused {
        switch (path) {
            case "validatePayInfo":
                return validatePayInfo(p, session);
            case "payForAlipay":
                return payByQr(p, session, "BB", "alipay");
            case "payForWeChat":
                return payByQr(p, session, "WX", "wechat");
            case "fastPaySms":
                return fastPaySms(p, session);
            case "fastPay":
                return fastPay(p, session);
            default:
                return null;
        }
    }

    /** The order's pay information: payee, account, amount and fee rate by channel, the dealer's cards. */
    private JsonObject validatePayInfo(Map<String, String> p, String session) throws Refused {
        JsonObject merchant = find("merchants", "appKey", p.get("appKey"));
        if (merchant == null) {
            throw new Refused("E101", "商户KEY无效");
        }
        JsonObject dealer = find("dealers", "dealerCode", p.get("dealerCode"));
        if (dealer == null) {
            throw new Refused("E102", "经销商不存在");
        }
        if (p.get("orderId").isEmpty()) {
            throw new Refused("E103", "订单编号不能为空");
        }
        Deal deal = new Deal();
        deal.token = UUID.randomUUID().toString().replace("-", "");
        deal.session = session;
        deal.orderId = p.get("orderId");
        deal.amount = amount(p.get("payAmount"));
        deal.merchant = merchant;
        deal.dealer = dealer;
        deals.put(deal.token, deal);

        JsonObject d = new JsonObject();
        d.addProperty("payee", merchant.get("payee").getAsString());
        d.addProperty("accounts", merchant.get("accounts").getAsString());
        d.addProperty("dealToken", deal.token);
        JsonArray payments = new JsonArray();
        for (Map.Entry<String, JsonElement> rate : data.getAsJsonObject("rates").entrySet()) {
            JsonObject payment = new JsonObject();
            payment.addProperty("orderType", rate.getKey());
            payment.addProperty("payAmount", money(deal.amount));
            payment.addProperty("feeAmount", rate.getValue().getAsBigDecimal().movePointRight(2).stripTrailingZeros()
                    .toPlainString() + "%");
            payments.add(payment);
        }
        d.add("payments", payments);
        JsonArray cards = new JsonArray();
        for (JsonElement e : dealer.getAsJsonArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("bankCode", card.get("bankCode").getAsString());
            c.addProperty("cardId", card.get("cardId").getAsString());
            c.addProperty("cardNum", Base64.getEncoder().encodeToString(
                    card.get("cardNum").getAsString().getBytes(StandardCharsets.UTF_8)));
            c.addProperty("cardType", card.get("cardType").getAsString());
            cards.add(c);
        }
        d.add("kjCards", cards);
        return ok("成功", d);
    }

    /** An Alipay (BB) or WeChat (WX) QR code for the amount: the code, its validity and the fees. */
    private JsonObject payByQr(Map<String, String> p, String session, String channel, String scheme) throws Refused {
        Deal deal = deal(p, session);
        if (!deal.orderId.equals(p.get("orderId"))) {
            throw new Refused("E105", "订单与交易凭证不符");
        }
        BigDecimal amount = amount(p.get("payAmount"));
        String orderNo = orderNo(channel);
        JsonObject d = fees(amount, channel);
        d.addProperty("twoDimensionCode", qrPng(scheme + "://" + HOST + "/qr/" + orderNo));
        d.addProperty("overdueDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                new Date(new Date().getTime() + data.get("qrValidMinutes").getAsLong() * 60000)));
        d.addProperty("arrivalType", data.get("arrivalType").getAsString());
        return ok("二维码生成成功", d);
    }

    /** Sends a quick-pay code to the card's phone and opens a gateway order for it. */
    private JsonObject fastPaySms(Map<String, String> p, String session) throws Refused {
        Deal deal = deal(p, session);
        JsonObject card = card(deal, p.get("cardId"));
        if (!card.get("cardType").getAsString().equals(p.get("cardType"))) {
            throw new Refused("E202", "银行卡类型不符");
        }
        QuickOrder order = new QuickOrder();
        order.orderNo = orderNo("KJ");
        order.deal = deal;
        order.card = card;
        order.amount = amount(p.get("payAmount"));
        order.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(card.get("mobile").getAsString(), order.code);
        quickOrders.put(order.orderNo, order);
        JsonObject d = fees(order.amount, "1".equals(p.get("cardType")) ? "DEBIT" : "CREDIT");
        d.addProperty("orderId", order.orderNo);
        return ok("验证码已发送", d);
    }

    /** Pays a quick-pay order with its SMS code: unpaid unless the payer's bank paid (markPaid). */
    private JsonObject fastPay(Map<String, String> p, String session) throws Refused {
        Deal deal = deal(p, session);
        QuickOrder order = quickOrders.get(p.get("orderId"));
        if (order == null || order.deal != deal || !order.card.get("cardId").getAsString().equals(p.get("cardId"))) {
            throw new Refused("E203", "支付订单不存在");
        }
        if (amount(p.get("payAmount")).compareTo(order.amount) != 0) {
            throw new Refused("E204", "支付金额与验证码订单不符");
        }
        String code;
        try {
            code = new String(Base64.getDecoder().decode(p.get("code")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            code = "";
        }
        if (!order.code.equals(code)) {
            throw new Refused("E205", "短信验证码错误");
        }
        if (!paidOrders.contains(deal.orderId)) {
            throw new Refused("E206", "银行扣款未成功，订单未支付");
        }
        quickOrders.remove(order.orderNo);
        return ok("支付成功", null);
    }

    // ---- checks and sums ----------------------------------------------------------------------

    private Deal deal(Map<String, String> p, String session) throws Refused {
        Deal deal = deals.get(p.get("dealToken"));
        if (deal == null || !deal.session.equals(session)) {
            throw new Refused("E901", "交易凭证无效，请重新发起支付");
        }
        if (!deal.dealer.get("dealerCode").getAsString().equals(p.get("dealerCode"))) {
            throw new Refused("E102", "经销商不存在");
        }
        return deal;
    }

    private static JsonObject card(Deal deal, String cardId) throws Refused {
        for (JsonElement e : deal.dealer.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("cardId").getAsString().equals(cardId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refused("E201", "银行卡不存在");
    }

    /** An amount as sent ("100.0", "100.00"): a number within the gateway's limits. */
    private BigDecimal amount(String text) throws Refused {
        BigDecimal amount;
        try {
            amount = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new Refused("E104", "支付金额有误");
        }
        if (amount.compareTo(data.get("minAmount").getAsBigDecimal()) < 0
                || amount.compareTo(data.get("maxAmount").getAsBigDecimal()) >= 0) {
            throw new Refused("E104", "支付金额超出范围");
        }
        return amount;
    }

    /**
     * The fees of an amount on a channel: the total at the channel's rate, the dealer's share of it
     * (ygJxsFee) and the rest borne by the platform (ygKsfFee); the goods amount the dealer prepays
     * (amount less the dealer's fee) and the amount that arrives (amount less all fees).
     */
    private JsonObject fees(BigDecimal amount, String channel) {
        BigDecimal total = amount.multiply(data.getAsJsonObject("rates").get(channel).getAsBigDecimal())
                .setScale(2, RoundingMode.HALF_UP);
        BigDecimal dealerFee = total.multiply(data.get("dealerFeeShare").getAsBigDecimal())
                .setScale(2, RoundingMode.HALF_UP);
        JsonObject d = new JsonObject();
        d.addProperty("showContents", data.get("goodsName").getAsString());
        d.addProperty("ygJxsFee", money(dealerFee));
        d.addProperty("ygKsfFee", money(total.subtract(dealerFee)));
        d.addProperty("ygArrivalAmount", money(amount.subtract(total)));
        d.addProperty("ygTotalFee", money(total));
        d.addProperty("ygGoodsAmount", money(amount.subtract(dealerFee)));
        return d;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private String orderNo(String channel) {
        return channel + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", sequence.incrementAndGet());
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The QR code of a text as a Base64 PNG. */
    private static String qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(String message, JsonObject d) {
        JsonObject o = reply(true, "0000", message);
        if (d != null) {
            o.add("data", d);
        }
        return o;
    }

    private static JsonObject reply(boolean success, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        JsonObject extra = new JsonObject();
        extra.addProperty("statusCode", code);
        o.add("extra", extra);
        return o;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    @Override
    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(BASE) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            path = path.substring(BASE.length());
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : new String(Https.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            for (String key : new String[]{"appKey", "dealerCode", "orderId", "payAmount", "dealToken", "cardId",
                    "cardType", "code"}) {
                params.putIfAbsent(key, "");
            }
            lastParams.put(path, params);
            String session = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            if ("validatePayInfo".equals(path)) {
                session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; Secure; HttpOnly");
            }
            JsonObject answer;
            try {
                if (!sessions.contains(session)) {
                    throw new Refused("E900", "会话已失效，请重新发起支付");
                }
                answer = answer(path, params, session);
            } catch (Refused e) {
                answer = reply(false, e.code, e.getMessage());
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } finally {
            ex.close();
        }
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

}
