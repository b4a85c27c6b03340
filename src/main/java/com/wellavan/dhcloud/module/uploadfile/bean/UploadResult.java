/*
 * Holds the raw upload response body, which the service compares against "0".
 */
package com.wellavan.dhcloud.module.uploadfile.bean;

public class UploadResult {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String rs) {
        this.resultCode = rs;
    }
}
