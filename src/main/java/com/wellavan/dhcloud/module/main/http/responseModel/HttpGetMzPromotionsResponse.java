/*
 * Reply model exposing the MzPromotionItem under data; the status envelope is inherited from
 * BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;

/**
 * Reply of the gift (满赠) promotion query.
 */
public class HttpGetMzPromotionsResponse extends BaseResponse {

    private MzPromotionItem data;

    public MzPromotionItem getData() {
        return data;
    }
}
