/*
 * Response model for a token refresh; its data field holds the RefreshToken payload, set and read
 * through plain accessors.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.RefreshToken;

public class HttpRefreshTokenResponse extends BaseResponse {
    private RefreshToken data;

    public RefreshToken getData() {
        return data;
    }

    public void setData(RefreshToken data) {
        this.data = data;
    }
}
