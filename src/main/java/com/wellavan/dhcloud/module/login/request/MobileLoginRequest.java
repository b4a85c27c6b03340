/*
 * Builds the SMS-code mobile login call and, on a reply that carries data, turns the server's
 * login data into session state. The constructor fills the request parameters. parseResponse
 * deserializes the JSON with Gson, caches the raw body in the "login" file and a JSON copy of the
 * data in DHApplication.tokenCache, then pushes service URLs, user identity and token timing into
 * CommonUtil. getResult hands the parsed object back, or null when the body deserialized to
 * nothing.
 */
package com.wellavan.dhcloud.module.login.request;

import android.os.Handler;
import android.provider.Settings;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.FileUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloudksffbm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** 
* @ClassName: MobileLoginRequest 
* @Description: 手机登录
 */
public class MobileLoginRequest extends RequestTask {

	/** 响应对象 */
    private HttpLoginResponse response;

    public MobileLoginRequest(Handler handler, HashMap<String, String> params) {
        
        // 请求类型
        setType(1);
        
        // url
        setUrl(CommonUtil.getServerUrl() + "/login/mobileLoginBySms.action");
        
        // 业务处理handler
        setHandler(handler);
        
        // 参数
        this.params.put("clientVersion", CommonUtil.getVersionName());
        this.params.put("clientType", BaseApplication.getContext().getString(R.string.seriesnum));
        this.params.put("unionId", Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        // Runs after the fixed entries, so a caller key named clientVersion, clientType or unionId
        // replaces the value set above.
        this.params.putAll(params);
    }

	@Override
    public boolean parseResponse(String httpResponse) {
        
        Gson gson = new Gson();
        this.response = gson.fromJson(httpResponse, HttpLoginResponse.class);
        // A reply without data leaves every cache and CommonUtil value untouched, and the method
        // still returns true below.
        if (response != null && response.getData() != null) {
            
            // 保存原始数据
            FileUtils.writeText(AppDirs.autoCacheDir + "login", httpResponse);
            HttpLoginResponse.LoginData data = this.response.getData();

            DHApplication.tokenCache = gson.toJson(this.response.getData());
            
            CommonUtil.setUploadUrl(data.getUpload_url());
            CommonUtil.setPnsUrl(data.getPns_url());
            CommonUtil.setImageBaseUrl(data.getImage_url());
            CommonUtil.setUserId(data.getUid());
            CommonUtil.setMobile(data.getMobile());
            CommonUtil.setToken(data.getToken());
            FileLogger.logToken("token login back");
            CommonUtil.setRefreshToken(data.getRefreshToken());
            CommonUtil.setTokenExpireTime(data.getTokenExpireTime());
            CommonUtil.setRefreshTokenExpireTime(data.getRefreshTokenExpireTime());

            // 服务器当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The remaining lifetime is the server clock from Date.getTime() subtracted from
            // tokenExpireTime. For example, server time 5,000 and expiry 65,000 store 60,000. If
            // either value is zero or negative, or the time string fails to parse, the stored
            // valid time stays as it was.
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
