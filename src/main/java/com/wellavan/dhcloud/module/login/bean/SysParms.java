/*
 * Serializable holder of one system parameter: the app it belongs to, its code and its string
 * value, exposed through getters only.
 */
package com.wellavan.dhcloud.module.login.bean;

import java.io.Serializable;

/**
 * 系统参数: one entry of SelectedSupplier.sysParms, a value named by code within an app.
 */
public class SysParms implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String code;
    private String value;

    public String getAppId() {
        return appId;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
