/*
 * Reply model exposing the ZhPromotionItem under data; the status envelope is inherited from
 * BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;

/**
 * Reply of the combination (组合) promotion query.
 */
public class HttpGetZhPromotionsResponse extends BaseResponse {

    private ZhPromotionItem data;

    public ZhPromotionItem getData() {
        return data;
    }
}
