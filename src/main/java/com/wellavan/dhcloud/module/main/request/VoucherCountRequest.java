/*
 * Fetches the number of vouchers the owner can receive, posting an empty JSON object, and returns
 * it as an Integer in which -1 means unknown.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

public class VoucherCountRequest extends RequestTask {
    /**
     * -1 marks a count that has not been parsed yet or could not be parsed.
     */
    private int count = -1;

    public VoucherCountRequest(Handler handler) {
        super();
        setType(40);
        setUrl(CommonUtil.getServerUrl() + "/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action");
        setHandler(handler);
        JSONObject object = new JSONObject();
        setBody(object.toString());
    }

    @Override
    public boolean parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String data = json.optString("data");
            // Reset before parsing, so a missing or non-numeric "data" value such as "abc" leaves
            // -1; "5" gives 5.
            count = -1;
            count = Integer.parseInt(data);
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public Integer getResult() {
        return count;
    }
}
