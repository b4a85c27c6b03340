/*
 * Builds a live-stream log event from a log type, a live id and an optional like count as a JSON
 * body, posts it to the watch log endpoint and ignores the reply.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;
import android.text.TextUtils;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveLogRequest extends RequestTask{
    public LiveLogRequest(Handler handler,String logType,String liveId,String likeNum) {
        setType(28);
        setUrl(CommonUtil.getServerUrl() +  "/emlive/watch/saveLogData.action");
        setHandler(handler);
        JSONObject obj = new JSONObject();
        try {
            obj.put("data_type", logType);
            obj.put("live_id", liveId);
            // like_num is left out when likeNum is null or empty.
            if(!TextUtils.isEmpty(likeNum))
                obj.put("like_num", likeNum);
            // If put throws a JSONException, setBody is skipped and the task goes out without a
            // body.
            setBody(obj.toString());
        } catch (JSONException e) {
        }
        // This runs after the try, so the local log records the send even when the body could not
        // be built.
        FileLogger.logLive("send logtype:"+logType+" id:"+liveId);
    }

    @Override
    public boolean parseResponse(String resp) {
        // The reply is not read: every response counts as handled, and getResult gives null.
        return true;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
