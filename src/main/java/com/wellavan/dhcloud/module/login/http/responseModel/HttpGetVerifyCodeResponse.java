package com.wellavan.dhcloud.module.login.http.responseModel;

import app.net.task.BaseResponse;

/**
 * Reply to the SMS verification code request; only the envelope is read.
 */
public class HttpGetVerifyCodeResponse extends BaseResponse {
}
