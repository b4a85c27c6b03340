/*
 * Reply model that holds the ZhiboItem list one level down, under data and then list, read as
 * getData().getList().
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import java.util.ArrayList;

/**
 * Reply of the live index query: the live sessions shown on the home page card.
 */
public class HttpGetZbIndexListResponse extends BaseResponse {

    private ZbIndexInfo data;

    public ZbIndexInfo getData() {
        return data;
    }

    /**
     * Object behind the data field; only its list is read.
     */
    public class ZbIndexInfo {

        private ArrayList<ZhiboItem> list;

        public ArrayList<ZhiboItem> getList() {
            return list;
        }
    }
}
