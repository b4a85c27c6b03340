package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.net.task.BaseResponse;

/**
 * Reply to changing the mobile number; only the envelope is read.
 */
public class HttpModifyPhoneResponse extends BaseResponse {
}
