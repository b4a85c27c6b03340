/*
 * Reply model exposing the TjPromotionItem under data; the status envelope is inherited from
 * BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;

/**
 * Reply of the special-price (特价) promotion query.
 */
public class HttpGetTjPromotionsResponse extends BaseResponse {

    private TjPromotionItem data;

    public TjPromotionItem getData() {
        return data;
    }
}
