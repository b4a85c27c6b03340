/*
 * Builds the JSON reply for a QR scan: scanQRCode:cancel when cancelled, otherwise scanQRCode:ok
 * with the scanned text under resultStr. Each constructor sets only one of the two fields, and
 * that choice selects the branch in toJson.
 */
package app.bridge.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResult {

    private boolean cancelled = false;

    private String result;

    public ScanResult(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public ScanResult(String result) {
        this.result = result;
    }

    public String toJson() {
        // Returned as the empty string if building the JSON throws.
        String str = "";

        try {
            JSONObject data = new JSONObject();
            if (cancelled) {
                data.put("errMsg", "scanQRCode:cancel");
            } else {
                data.put("errMsg", "scanQRCode:ok");
                data.put("resultStr", result);
            }

            str = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

}
