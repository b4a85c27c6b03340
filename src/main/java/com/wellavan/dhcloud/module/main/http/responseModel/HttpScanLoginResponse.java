package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

/**
 * Reply to confirming a PC login from a scanned QR code; only the envelope is read.
 */
public class HttpScanLoginResponse extends BaseResponse {
}
