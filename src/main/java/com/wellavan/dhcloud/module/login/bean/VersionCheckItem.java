/*
 * Carries the response of the version check call: version strings, download URLs for the current
 * and hinted clients, a force flag and a message. Every field is a String with plain accessors.
 * The force flag is kept as text, so callers decide which values mean a forced update.
 */
package com.wellavan.dhcloud.module.login.bean;

/**
 *
 * 版本检查接口bean
 */
public class VersionCheckItem {

    private String appversion;
    private String clienturl;
    private String clientversion;
    private String hintClientUrl;
    private String hintClientVersion;
    private String isforce;
    private String msg;

    public String getAppversion() {
        return appversion;
    }

    public String getClienturl() {
        return clienturl;
    }

    public String getClientversion() {
        return clientversion;
    }

    public String getHintClientUrl() {
        return hintClientUrl;
    }

    public String getHintClientVersion() {
        return hintClientVersion;
    }

    public String getIsforce() {
        return isforce;
    }

    public String getMsg() {
        return msg;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setClienturl(String clienturl) {
        this.clienturl = clienturl;
    }

    public void setClientversion(String clientversion) {
        this.clientversion = clientversion;
    }

    public void setHintClientUrl(String hintClientUrl) {
        this.hintClientUrl = hintClientUrl;
    }

    public void setHintClientVersion(String hintClientVersion) {
        this.hintClientVersion = hintClientVersion;
    }

    public void setIsforce(String isforce) {
        this.isforce = isforce;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
