/*
 * Asks the server whether unread messages exist and reduces the answer to a flag: 1 when "exist"
 * is true, otherwise 0.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import org.json.JSONObject;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

/**
 * 未读消息
 */
public class UnreadMessageRequest extends RequestTask {
    private int unread;

    public UnreadMessageRequest(Handler handler) {
        super();
        setType(18);
        setUrl(CommonUtil.getServerUrl() + "/message/checkUnread.action");
        setHandler(handler);
    }

    @Override
    public boolean parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing key or unparsable JSON counts as false, so unread keeps its initial value
            // of 0.
            boolean exist = json.optBoolean("exist", false);
            if (exist) {
                unread = 1;
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public Integer getResult() {
        return unread;
    }
}
