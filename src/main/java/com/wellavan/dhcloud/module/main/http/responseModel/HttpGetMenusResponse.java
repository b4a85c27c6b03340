/*
 * Reply model whose data is the list of MenuInfo entries; the status envelope comes from
 * BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import java.util.ArrayList;

/**
 * Reply of the menu check: the user's menus as the data array.
 */
public class HttpGetMenusResponse extends BaseResponse {

    private ArrayList<MenuInfo> data;

    public ArrayList<MenuInfo> getData() {
        return data;
    }
}
