/*
 * Checks an existing session and, when the server answers with data, refreshes the same state a
 * mobile login sets. Only the client version is added as a parameter. The reply is parsed into the
 * login response type, and its raw body overwrites the "login" cache file and tokenCache.
 * CommonUtil receives the URLs, user id, mobile, tokens and expiry times. Unlike the refresh
 * request, the token-change broadcast fires only when the returned token differs from the stored
 * one.
 */
package com.wellavan.dhcloud.module.login.request;

import android.content.Intent;
import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.FileUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
* @ClassName: SessionCheckRequest 
* @Description: 会话检查
 */
public class SessionCheckRequest extends RequestTask{

	/** 响应对象 */
    private HttpLoginResponse response;
    
    public SessionCheckRequest(Handler handler){
		
		// 请求类型
        setType(3);
		
		// url
        setUrl(CommonUtil.getServerUrl()
                + "/login/sessionCheck.action");
		
		// 业务处理handler
		setHandler(handler);

        // 参数
        this.params.put("clientVersion", CommonUtil.getVersionName());
    }
    
	@Override
    public boolean parseResponse(String httpResponse) {
        
        Gson gson = new Gson();
        this.response = gson.fromJson(httpResponse, HttpLoginResponse.class);
        // Both the parsed object and its data must be present; otherwise no cache or setting is
        // touched and true is still returned.
        if (this.response != null && this.response.getData() != null) {
            
            // 保存原始数据
            FileUtils.writeText(AppDirs.autoCacheDir + "login", httpResponse);
            HttpLoginResponse.LoginData data = this.response.getData();

            DHApplication.tokenCache = gson.toJson(this.response.getData());
            
            CommonUtil.setUploadUrl(data.getUpload_url());
            CommonUtil.setPnsUrl(data.getPns_url());
            CommonUtil.setImageBaseUrl(data.getImage_url());
            CommonUtil.setUserId(data.getUid());
            CommonUtil.setMobile(data.getMobile());
            // Comparing first avoids a broadcast when the server returns the token already held.
            // When it differs, the new token is stored before listeners are told.
            if (!CommonUtil.getToken().equals(data.getToken())) {
                CommonUtil.setToken(data.getToken());

                // 广播token已更新
                try {
                    Intent intent = new Intent("dhcloud_token_modify");
                    BaseApplication.getContext().sendBroadcast(intent);
                } catch (Exception e) {
                }
            }

            // The refresh token and both expiry times are written whether or not the token
            // changed.
            FileLogger.logToken("token sessioncheck back");
            CommonUtil.setRefreshToken(data.getRefreshToken());
            CommonUtil.setTokenExpireTime(data.getTokenExpireTime());
            CommonUtil.setRefreshTokenExpireTime(data.getRefreshTokenExpireTime());

            // 服务器当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Remaining lifetime is tokenExpireTime minus the server time in milliseconds, so
            // 65,000 − 5,000 stores 60,000. It is skipped if either value is not positive or the
            // time text fails to parse.
            try {
                Date date = sdf.parse(response.getSysTime());
                long sysTime = date.getTime();
                long tokenExpireTime = data.getTokenExpireTime();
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
    public HttpLoginResponse getResult() {
        return this.response;
    }

}
