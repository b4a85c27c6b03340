/*
 * Reply model carrying one HotProductItem page under data, the same type HotProductAdapter appends
 * to its grid.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.HotProductItem;

/**
 * Reply of the hot product and product list queries: the products under data.
 */
public class HttpGetHotProductResponse extends BaseResponse {

    private HotProductItem data;

    public HotProductItem getData() {
        return data;
    }
}
