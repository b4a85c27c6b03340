/*
 * Asks the server how many sales orders are waiting to be sent and parses the reply's "data"
 * string as an int.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import org.json.JSONObject;

public class WaitSentCountRequest extends RequestTask{
    /**
     * -1 means "no count". getResult returns it when the reply is malformed or "data" is not a
     * whole number.
     */
    private int count = -1;
    public WaitSentCountRequest(Handler handler) {
        setType(23);
        setUrl(CommonUtil.getServerUrl() + "/app/dms/client/salesordermanager/queryWaitSentCount.action");
        setHandler(handler);
    }

    @Override
    public boolean parseResponse(String resp) {
        try{
            JSONObject obj = new JSONObject(resp);
            String data = obj.optString("data");
            // The count is reset before parsing so a reused task cannot report an old value. "12"
            // gives 12, while "abc" or "" leaves -1.
            count = -1;
            count = Integer.parseInt(data);
        }catch (Exception e){
        }
        return true;
    }

    @Override
    public Integer getResult() {
        return count;
    }
}
