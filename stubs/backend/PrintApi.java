// Part of the backend stand-in (see BackendServer): printing: the bill page a page prints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

class PrintApi {

    /**
     * The print page of a bill (the url a page hands to createBluetoothPrint): one HTML table the
     * app lays out for the printer. The first row of '=' gives the characters per line; cells
     * carry their width in the table's width units and their text in a p with its align; the logo
     * is a base64 data image. The app fetches it without its token, so none is asked for.
     */
    static void register(BackendServer server) {
        JsonObject print = server.data.getAsJsonObject("print");

        server.route("/print/billTemplate.action", call -> {
            JsonObject bill = null;
            for (JsonElement e : print.getAsJsonArray("bills")) {
                if (e.getAsJsonObject().get("billId").getAsString().equals(call.param("billId"))) {
                    bill = e.getAsJsonObject();
                }
            }
            if (bill == null) {
                return new BackendServer.Raw(404, "text/plain; charset=utf-8",
                        "no such bill".getBytes(StandardCharsets.UTF_8));
            }
            JsonObject paper = print.getAsJsonObject("paper");
            int width = paper.get("tableWidth").getAsInt();
            int nameWidth = width / 2;
            int qtyWidth = width * 3 / 16;
            int amountWidth = width - nameWidth - qtyWidth;

            StringBuilder h = new StringBuilder("<html><body><table width=\"" + width + "\">");
            h.append("<tr><td>").append(repeat('=', paper.get("lineChars").getAsInt())).append("</td></tr>");
            h.append("<tr><td><p align=\"center\"><img src=\"").append(bill.get("logo").getAsString())
                    .append("\"></p></td></tr>");
            h.append(row(plainCell("center", bill.get("title").getAsString())));
            h.append(row(plainCell("", "单号：" + bill.get("billId").getAsString())));
            h.append(row(plainCell("", "客户：" + bill.get("customer").getAsString())));
            h.append(row(plainCell("", "日期：" + bill.get("date").getAsString())));
            h.append(row(plainCell("", "-")));
            h.append(row(cell(nameWidth, "", "商品") + cell(qtyWidth, "right", "数量")
                    + cell(amountWidth, "right", "金额")));
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : bill.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                BigDecimal amount = new BigDecimal(item.get("price").getAsString())
                        .multiply(BigDecimal.valueOf(item.get("qty").getAsInt()));
                total = total.add(amount);
                h.append(row(cell(nameWidth, "", item.get("name").getAsString())
                        + cell(qtyWidth, "right", item.get("qty").getAsString())
                        + cell(amountWidth, "right", amount.setScale(2).toPlainString())));
            }
            h.append(row(plainCell("", "-")));
            h.append(row(cell(nameWidth, "", "合计")
                    + cell(width - nameWidth, "right", "¥" + total.setScale(2).toPlainString())));
            h.append(row(plainCell("", "备注：" + bill.get("remark").getAsString())));
            h.append("</table></body></html>");
            return new BackendServer.Raw(200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String row(String cells) {
        return "<tr>" + cells + "</tr>";
    }

    private static String plainCell(String align, String text) {
        return "<td>" + para(align, text) + "</td>";
    }

    private static String cell(int width, String align, String text) {
        return "<td width=\"" + width + "\">" + para(align, text) + "</td>";
    }

    private static String para(String align, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return (align.isEmpty() ? "<p>" : "<p align=\"" + align + "\">") + escaped + "</p>";
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }
}
