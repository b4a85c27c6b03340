/*
 * Describes one customer/supplier account that the user can pick, together with the menus and
 * system parameters the user has in it. setMenuInfo also rebuilds a static map from menu id to
 * MenuInfo, which is shared by every instance, so the most recent call decides its contents.
 * getMenuInfo filters the stored list by the running app's version and removes from it, in place,
 * the menus that fail the check.
 */
package com.wellavan.dhcloud.module.login.bean;

import android.text.TextUtils;

import app.support.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 *  选择客户供应商时的bean
 *
 */
public class SelectedSupplier implements Serializable {
	
	private static final long serialVersionUID = 6934252067663453991L;

	//存储所有菜单ID及其对应的MenuInfo对象
	public static HashMap<String,MenuInfo> allMenusMap = new HashMap<>();

	/**当前该客户供应商中用户所拥有的菜单信息*/
	private ArrayList<MenuInfo> menuInfo;
	/**客户（套账）ID*/
	private String customId;
	/**客户（套账）名称*/
	private String customName;
	/**菜单及参数对应的哈希码*/
	private String hashCodeForMenuAndParm;
	/**是否客户总帐用户*/
	private String isMain;
	/**品牌*/
	private String mainBrand;
	/**客户电话*/
	private String mainMobile;
	/**业务员电话*/
	private String salerMobile;
	/**业务员姓名*/
	private String salerName;
	/**供应商(账套)ID*/
	private String supplierId;
	/**供应商（账套）名称*/
	private String supplierName;
	/**系统参数*/
	private ArrayList<SysParms> sysParms;
	/**租户ID*/
	private String tenantId;
	/**租户名称*/
	private String tenantName;
	/**登录用户的uid*/
	private String tenantUid;
	/**登录用户的名称*/
	private String tenantUserName;
	/**客户账户的类型*/
	private int type;


	public String getCustomId() {
		return customId;
	}


	public String getCustomName() {
		return customName;
	}


	public String getHashCodeForMenuAndParm() {
		return hashCodeForMenuAndParm;
	}


	public String getIsMain() {
		return isMain;
	}


	public String getMainBrand() {
		return mainBrand;
	}


	public String getMainMobile() {
		return mainMobile;
	}


	/**
	 * Walks the list backwards so that removing an entry does not shift the entries still to be
	 * checked. A menu is removed when compareVersion of the current version name against its
	 * maxver returns a positive result. A menu with an empty maxver is always kept. The removal
	 * changes the stored list itself, so repeated calls return the same filtered list, and the
	 * static map is not updated.
	 */
	public ArrayList<MenuInfo> getMenuInfo() {
		if(menuInfo != null) {
			for (int i = menuInfo.size() - 1; i >= 0; i--) {
				MenuInfo menuInfo = this.menuInfo.get(i);
				if(!TextUtils.isEmpty(menuInfo.getMaxver())) {
					int compareResult = CommonUtil.compareVersion(CommonUtil.getVersionName(), menuInfo.getMaxver());
					if(compareResult > 0) {
						this.menuInfo.remove(menuInfo);
					}
				}
			}
		}
		return menuInfo;
	}


	public String getSalerMobile() {
		return salerMobile;
	}


	public String getSalerName() {
		return salerName;
	}


	public String getSupplierId() {
		return supplierId;
	}


	public String getSupplierName() {
		return supplierName;
	}


	public ArrayList<SysParms> getSysParms() {
		return sysParms;
	}


	public String getTenantId() {
		return tenantId;
	}


	public String getTenantName() {
		return tenantName;
	}


	public String getTenantUid() {
		return tenantUid;
	}


	public String getTenantUserName() {
		return tenantUserName;
	}


	public int getType() {
		return type;
	}


	public void setCustomId(String customId) {
		this.customId = customId;
	}


	public void setCustomName(String customName) {
		this.customName = customName;
	}


	public void setHashCodeForMenuAndParm(String hashCodeForMenuAndParm) {
		this.hashCodeForMenuAndParm = hashCodeForMenuAndParm;
	}


	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}


	public void setMainBrand(String mainBrand) {
		this.mainBrand = mainBrand;
	}


	public void setMainMobile(String mainMobile) {
		this.mainMobile = mainMobile;
	}


	/**
	 * Stores the caller's list by reference and rebuilds the static map from it. Entries with an
	 * empty id are left out. When two entries share an id, the later one wins. A null list leaves
	 * the map empty.
	 */
	public void setMenuInfo(ArrayList<MenuInfo> menuInfo) {
		this.menuInfo = menuInfo;

		allMenusMap.clear();
		if(menuInfo != null) {
			for(MenuInfo info : menuInfo) {
				if(!TextUtils.isEmpty(info.getId())) {
					allMenusMap.put(info.getId(), info);
				}
			}
		}
	}


	public void setSalerMobile(String salerMobile) {
		this.salerMobile = salerMobile;
	}


	public void setSalerName(String salerName) {
		this.salerName = salerName;
	}


	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}


	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}


	public void setSysParms(ArrayList<SysParms> sysParms) {
		this.sysParms = sysParms;
	}


	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}


	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}


	public void setTenantUid(String tenantUid) {
		this.tenantUid = tenantUid;
	}


	public void setTenantUserName(String tenantUserName) {
		this.tenantUserName = tenantUserName;
	}


	public void setType(int type) {
		this.type = type;
	}

}
