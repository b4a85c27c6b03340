/*
 * Fetches the pull data for one live stream and maps the JSON reply by hand into
 * HttpGetZbPullDataResponse, which holds a ZhiboItem. The constructor posts live_id and a fixed
 * client_type. parseResponse first fills code, message and success, then copies each field of
 * "data" into the item as a string. It returns true only when a data object was read, but after
 * any parse getResult returns a response object, even a partly filled one.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbPullDataResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboPullRequest extends RequestTask{
    private HttpGetZbPullDataResponse response;
    public ZhiboPullRequest(Handler handler, String liveId) {
        setType(29);
        setUrl(CommonUtil.getServerUrl() + "/emlive/watch/getPullData.action");
        setHandler(handler);

        JSONObject obj = new JSONObject();
        try {
            obj.put("live_id", liveId);
            // client_type is always the string "1".
            obj.put("client_type", "1");
            setBody(obj.toString());
        }catch (JSONException e){

        }
    }

    @Override
    public boolean parseResponse(String resp) {
        // The response is created before the try, so getResult is non-null after a failed parse
        // too. It keeps whatever fields were set before the failure.
        response = new HttpGetZbPullDataResponse();
        try{
            JSONObject obj = new JSONObject(resp);
            response.setCode(obj.optString("code"));
            response.setMessage( obj.optString("message"));
            // optString turns a JSON boolean true into "true", so both true and "true" count as
            // success. Anything else, including a missing field, is false.
            response.setSuccess("true".equals(obj.optString("success")));
            if(obj.has("data")){
                // If "data" is JSON null or not an object, getJSONObject throws. The catch
                // swallows it and the method returns false with no data set.
                JSONObject jdata = obj.getJSONObject("data");
                // Each field is read with optString, so a missing key becomes "" and numeric
                // values such as like_num arrive as their text.
                ZhiboItem data = new ZhiboItem();
                data.anchor = jdata.optString("anchor");
                data.cover_picture = jdata.optString("cover_picture");
                data.im_appid = jdata.optString("im_appid");
                data.im_group_id = jdata.optString("im_group_id");
                data.im_id = jdata.optString("im_id");
                data.im_name = jdata.optString("im_name");
                data.im_usersig = jdata.optString("im_usersig");
                data.live_id = jdata.optString("live_id");
                data.like_num = jdata.optString("like_num");
                data.live_status = jdata.optString("live_status");
                data.reserve_time = jdata.optString("reserve_time");
                data.theme_content = jdata.optString("theme_content");
                data.introduce = jdata.optString("introduce");
                data.watch_num = jdata.optString("watch_num");
                data.pull_url = jdata.optString("pull_url");
                data.pull_stream_type = jdata.optString("pull_stream_type");
                data.accelerate_push_url = jdata.optString("accelerate_push_url");
                data.share_url = jdata.optString("share_url");
                data.anchor_face = jdata.optString("anchor_face");
                data.anchor_name = jdata.optString("anchor_name");
                data.anchor_tenant_name = jdata.optString("anchor_tenant_name");
                data.product_num = jdata.optString("product_num");
                data.promotion_num = jdata.optString("promotion_num");
                data.customer_data = jdata.optString("customer_data");
                data.live_notice = jdata.optString("live_notice");
                response.setData(data);
                return true;
            }
        }catch (Exception e){

        }
        // Reached for a malformed reply or one without "data". Code, message and success may still
        // be set.
        return false;
    }

    @Override
    public HttpGetZbPullDataResponse getResult() {
        return response;
    }
}
