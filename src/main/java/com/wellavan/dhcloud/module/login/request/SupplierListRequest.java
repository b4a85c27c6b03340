/*
 * Requests one page of the suppliers a user can log in to, and keeps the Gson-parsed reply for
 * getResult without touching any shared state.
 */
package com.wellavan.dhcloud.module.login.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetSupplierListResponse;

/** 
* @ClassName: SupplierListRequest 
* @Description: 供应商列表请求
 */
public class SupplierListRequest extends RequestTask{
	
	/** 响应对象 */
    private HttpGetSupplierListResponse response;
    
    public SupplierListRequest(Handler handler,int fromIndex,int limit,long uid){
		
		// 请求类型
        setType(4);
		
		// url
        setUrl(CommonUtil.getServerUrl()
                + "/login/queryUserLoginSupplierListView.action");
		
		// 业务处理handler
		setHandler(handler);
		
        // 参数
        this.params.put("fromIndex", String.valueOf(fromIndex));
        // Paging values are sent as decimal strings, so fromIndex 20 with limit 10 sends "20" and
        // "10". The uid comes from the caller, not from CommonUtil.
        this.params.put("limit", String.valueOf(limit));
        this.params.put("uid", String.valueOf(uid));
	}

	@Override
	public boolean parseResponse(String httpResponse) {
		
		Gson gson = new Gson();
		this.response = gson.fromJson(httpResponse, HttpGetSupplierListResponse.class);
		
		// True is returned whatever the body held.
		return true;
	}

	@Override
	public HttpGetSupplierListResponse getResult() {
		return this.response;
	}
}
