/*
 * Logs a click to the server under request type 17. A menu icon click sends its id in the URL
 * query, and an advert click sends its id in a JSON body.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StatLogRequest extends RequestTask{
    public StatLogRequest(Handler handler, String menuId) {//记录icon点击
        setType(17);
        // menuId is concatenated into the query string as given, and no body is set on this path.
        setUrl(CommonUtil.getServerUrl() + "/stat/log.action?menuId="+menuId);
        setHandler(handler);
    }
    public StatLogRequest(Handler handler, String id, boolean isAdv) {//记录广告点击
        setType(17);
        setUrl(CommonUtil.getServerUrl() +  "/biz/std_mendian/notice/client/v1/updateAdvertClickNum.action");
        setHandler(handler);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            // The body carries only the id. The boolean argument just tells this constructor apart
            // from the menu one.
            setBody(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseResponse(String resp) {
        // Replies are not inspected, so every click log counts as done.
        return true;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
