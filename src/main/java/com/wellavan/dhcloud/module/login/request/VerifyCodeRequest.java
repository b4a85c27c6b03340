/*
 * Asks the server to send an SMS login code to a mobile number and keeps the Gson-parsed reply for
 * getResult. The ticket and randstr strings are passed unchanged, along with the client type from
 * resources.
 */
package com.wellavan.dhcloud.module.login.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetVerifyCodeResponse;
import com.wellavan.dhcloudksffbm.R;

/** 
* @ClassName: VerifyCodeRequest 
* @Description: 获取验证码
 */
public class VerifyCodeRequest extends RequestTask {

	/** 响应对象 */
    private HttpGetVerifyCodeResponse response;
    
    public VerifyCodeRequest(Handler handler, String mobile, String ticket, String randstr) {
		
		// 请求类型
        setType(2);
		
		// url
        setUrl(CommonUtil.getServerUrl()
                + "/login/sendLoginSmsVerifyCode.action");
		
		// 业务处理handler
		setHandler(handler);
		
        // 参数
        this.params.put("clientType", BaseApplication.getContext().getString(R.string.seriesnum));
        this.params.put("mobile", mobile);
        this.params.put("ticket", ticket);
        this.params.put("randstr", randstr);

	}

	@Override
	public boolean parseResponse(String httpResponse) {
		
		Gson gson = new Gson();
		this.response = gson.fromJson(httpResponse, HttpGetVerifyCodeResponse.class);
		
		// No fields are inspected and no state is written. True is returned for any body Gson
		// accepts, and an empty body leaves a null result for getResult.
		return true;
	}

	@Override
	public HttpGetVerifyCodeResponse getResult() {
		return this.response;
	}

}
