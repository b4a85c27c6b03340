/*
 * Reply model that holds one page of ZhiboItem one level down, under data and then list, read as
 * getData().getList().
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import java.util.ArrayList;

/**
 * Reply of the live market query: one page of live sessions.
 */
public class HttpGetZbMarketListResponse extends BaseResponse {

    private ZbMarketInfo data;

    public ZbMarketInfo getData() {
        return data;
    }

    /**
     * Object behind the data field; only its list is read.
     */
    public class ZbMarketInfo {

        private ArrayList<ZhiboItem> list;

        public ArrayList<ZhiboItem> getList() {
            return list;
        }
    }
}
