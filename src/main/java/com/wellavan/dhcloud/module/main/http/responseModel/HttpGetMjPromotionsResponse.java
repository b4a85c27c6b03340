/*
 * Reply model exposing the MjPromotionItem under data; the status envelope is inherited from
 * BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;

/**
 * Reply of the full-discount (满减) promotion query.
 */
public class HttpGetMjPromotionsResponse extends BaseResponse {

    private MjPromotionItem data;

    public MjPromotionItem getData() {
        return data;
    }
}
