/*
 * Response model for a version check; its data field holds one VersionCheckItem, stored and
 * returned without any checks.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.VersionCheckItem;

public class HttpVersionCheckResponse extends BaseResponse {
    private VersionCheckItem data;

    public VersionCheckItem getData() {
        return data;
    }

    public void setData(VersionCheckItem data) {
        this.data = data;
    }
}
