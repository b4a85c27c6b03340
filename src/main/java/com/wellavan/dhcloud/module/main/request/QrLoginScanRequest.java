/*
 * Reports a scanned QR login code to the server and parses the reply with Gson into
 * HttpScanLoginResponse.
 */
package com.wellavan.dhcloud.module.main.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpScanLoginResponse;

public class QrLoginScanRequest extends RequestTask {
    HttpScanLoginResponse response;

    public QrLoginScanRequest(Handler handler, String code) {
        setType(11);
        setUrl(CommonUtil.getServerUrl() + "/login/qrcodeLoginScan.action");

        setHandler(handler);
        // The code goes into the inherited params map under "qrCode" instead of a JSON body. The
        // sibling requests call setBody instead.
        params.put("qrCode",code);
    }

    @Override
    public boolean parseResponse(String resp) {
        response = new Gson().fromJson(resp, HttpScanLoginResponse.class);
        return true;
    }

    @Override
    public HttpScanLoginResponse getResult() {
        return response;
    }
}
