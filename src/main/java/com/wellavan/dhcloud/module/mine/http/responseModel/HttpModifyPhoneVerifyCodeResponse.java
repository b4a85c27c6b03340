package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.net.task.BaseResponse;

/**
 * Reply to sending the verification code for a new mobile number; only the envelope is read.
 */
public class HttpModifyPhoneVerifyCodeResponse extends BaseResponse {
}
