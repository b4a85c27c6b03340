/*
 * Reply model whose data is a list of ShopWindowItem entries; the status envelope is inherited
 * from BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ShopWindowItem;

import java.util.ArrayList;

/**
 * Reply of the showcase goods query: the showcase entries as the data array.
 */
public class HttpGetShopWindowResponse extends BaseResponse {

    private ArrayList<ShopWindowItem> data;

    public ArrayList<ShopWindowItem> getData() {
        return data;
    }
}
