/*
 * Selects a supplier for the current user and applies the resulting configuration. The constructor
 * sends the chosen custom, supplier and tenant ids together with the user id held in CommonUtil.
 * When the reply carries data, parseResponse caches the raw body in the "supplier" file and flags
 * a change of the menu-and-parameter hash. It stores the shop decoration and the two OCR keys from
 * the system parameters and keeps those parameters in DHApplication.userCache. Finally it merges
 * the selected supplier into the cached login data written by the login and session-check
 * requests. Exceptions in the shop-decoration and cache-merge blocks are caught and only lose that
 * block's update.
 */
package com.wellavan.dhcloud.module.login.request;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;
import app.support.util.FileUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.bean.SysParms;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/** 
* @ClassName: SupplierSelectRequest 
* @Description: 选择某个供应商
 */
public class SupplierSelectRequest extends RequestTask{
	/** 响应对象 */
    private HttpSelectSupplierResponse response;
    
    public SupplierSelectRequest(	Handler handler
    								,String customId
    								,String supplierId
    								,String tenantId
    								,int type){
		
		// 请求类型
        setType(5);
		
		// url
        setUrl(CommonUtil.getServerUrl()
                + "/login/selectSupplier.action");
		
		// 业务处理handler
		setHandler(handler);
		
        // 参数
        this.params.put("clientVersion", CommonUtil.getVersionName());
        this.params.put("customId", customId);
        this.params.put("supplierId", supplierId);
        this.params.put("tenantId", tenantId);
        this.params.put("type", String.valueOf(type));
        // The user id is read from CommonUtil when the object is built, so it is whatever a login
        // or session check stored before that.
        this.params.put("uid", String.valueOf(CommonUtil.getUserId()));
	}
	
	@Override
	public boolean parseResponse(String httpResponse) {
		
		Gson gson = new Gson();
		this.response = gson.fromJson(httpResponse, HttpSelectSupplierResponse.class);
		// 菜单和参数是否有修改
		String oldHash = CommonUtil.getHashCode();
		String newHash;
        if (this.response != null && this.response.getData() != null) {
            
            // 保存原始数据
            FileUtils.writeText(AppDirs.autoCacheDir + "supplier", httpResponse);
            
            newHash = this.response.getData().getHashCodeForMenuAndParm();
            // This method sets the changed flag to true and never back to false, so an equal hash
            // on a later call leaves an earlier true in place.
            if(!oldHash.equals(newHash)){
            	// 保存新的哈希值
            	CommonUtil.setHashCode(newHash);
            	// 标记已修改
            	CommonUtil.setHashChanged(true);
            }

            // 店铺装修配置
            try {
                // The body is parsed a second time as a raw JSONObject so shopDecoration is read
                // straight from the JSON. If data is absent, joData is null, the resulting
                // exception is swallowed and the previous decoration stays.
                JSONObject jo = new JSONObject(httpResponse);
                JSONObject joData = jo.optJSONObject("data");
                CommonUtil.setShopDecoration(joData.optString("shopDecoration"));
            } catch (Exception e) {

            }

            // 获取一些配置的参数
            ArrayList<SysParms> parms = this.response.getData().getSysParms();
            if (parms != null) {
                boolean apiKey = false,secretKey = false;
                // The loop stops as soon as both codes have been seen. If one is missing the whole
                // list is scanned, and a code that repeats before the other appears overwrites its
                // earlier value.
                for (SysParms parm : parms) {

                    // 百度的key
                    if ("sys.baiduocr.apikey".equals(parm.getCode())) {
                        apiKey = true;
                        CommonUtil.setBaiduOcrApiKey(parm.getValue());
                    }
                    if ("sys.baiduocr.secretkey".equals(parm.getCode())) {
                        secretKey = true;
                        CommonUtil.setBaiduOcrSecretKey(parm.getValue());
                    }
                    if(apiKey && secretKey)
                        break;
                }
            }

            // 系统参数
            DHApplication.userCache = gson.toJson(parms);

            // 已选择的供应商数据缓存
            try {
                // 获取原缓存
                String oldData = FileUtils.readString(AppDirs.autoCacheDir + "login", BaseApplication.getContext());
                // This local shadows the field. It holds the cached login reply, while
                // this.response is the supplier reply whose data is copied into SelectedSupplier
                // below.
                HttpLoginResponse response = gson.fromJson(oldData, HttpLoginResponse.class);

                SelectedSupplier data = new SelectedSupplier();
                data.setCustomId(this.response.getData().getCustomId());
                data.setCustomName(this.response.getData().getCustomName());
                data.setIsMain(this.response.getData().getIsMain());
                data.setMainBrand(this.response.getData().getMainBrand());
                data.setSalerMobile(this.response.getData().getSalerMobile());
                data.setSalerName(this.response.getData().getSalerName());
                data.setSupplierId(this.response.getData().getSupplierId());
                data.setSupplierName(this.response.getData().getSupplierName());
                data.setTenantId(this.response.getData().getTenantId());
                data.setTenantName(this.response.getData().getTenantName());
                data.setTenantUid(this.response.getData().getTenantUid());
                data.setTenantUserName(this.response.getData().getTenantUserName());
                data.setType(this.response.getData().getType());
                // 给原缓存赋值
                response.getData().setSelectedSupplier(data);

                // 写入缓存
                String newData = gson.toJson(response);
                DHApplication.tokenCache = gson.toJson(response.getData());
                // Both tokenCache and the login file are rewritten from the merged object, so
                // later reads of either see the selected supplier. If the cached login cannot be
                // read or yields no data, the exception is caught and neither cache is rewritten.
                FileUtils.writeText(AppDirs.autoCacheDir + "login", newData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
		
		return true;
	}

	@Override
	public HttpSelectSupplierResponse getResult() {
		return this.response;
	}

}
