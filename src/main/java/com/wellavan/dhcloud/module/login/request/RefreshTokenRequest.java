/*
 * Asks the server for a new token using the stored refresh token and token, and records what comes
 * back. The constructor reads both values from CommonUtil when the object is built, so it reflects
 * whatever was stored at that moment. parseResponse updates the user id and token and announces
 * the change with a "dhcloud_token_modify" broadcast. It then stores the refresh token and expiry
 * times and recomputes the remaining token lifetime from the server time.
 */
package com.wellavan.dhcloud.module.login.request;

import android.content.Intent;
import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.bean.RefreshToken;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpRefreshTokenResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
* @ClassName: RefreshTokenRequest 
* @Description: 刷新token
 */
public class RefreshTokenRequest extends RequestTask{
	
	/** 响应对象 */
    HttpRefreshTokenResponse response;
    
    public RefreshTokenRequest(Handler handler){
    	// 请求类型
        setType(8);

        // url
        setUrl(CommonUtil.getServerUrl() + "/login/refreshToken.action");

        // 业务处理handler
        setHandler(handler);

        // 参数
        this.params.put("refreshToken", CommonUtil.getRefreshToken());
        this.params.put("token", CommonUtil.getToken());

        FileLogger.logToken("token refresh request");
    }

    @Override
    public boolean parseResponse(String httpResponse) {

        Gson gson = new Gson();
        this.response = gson.fromJson(httpResponse, HttpRefreshTokenResponse.class);
        // Without data nothing is stored, but true is still returned.
        if (response != null && response.getData() != null) {
            RefreshToken data = this.response.getData();

            CommonUtil.setUserId(data.getUid());

            CommonUtil.setToken(data.getToken());

            // 广播token已更新
            try {
                // Sent on every reply that has data, even if the token is unchanged. Any exception
                // from sending is ignored, so the remaining fields are still saved.
                Intent intent = new Intent("dhcloud_token_modify");
                BaseApplication.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }

            FileLogger.logToken("token refresh back");
            CommonUtil.setRefreshToken(data.getRefreshToken());
            CommonUtil.setTokenExpireTime(data.getTokenExpireTime());
            CommonUtil.setRefreshTokenExpireTime(data.getRefreshTokenExpireTime());

            // 服务器当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = sdf.parse(response.getSysTime());
                long sysTime = date.getTime();
                long tokenExpireTime = data.getTokenExpireTime();
                // Same computation as at login: expiry minus parsed server time, so 65,000 − 5,000
                // stores 60,000. Non-positive inputs or a ParseException keep the previous value.
                if (sysTime > 0 && tokenExpireTime > 0) {
                    // 时间差
                    CommonUtil.setTokenValidTime(tokenExpireTime - sysTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return true;
    }

    @Override
    public HttpRefreshTokenResponse getResult() {
        return this.response;
    }
	
}
