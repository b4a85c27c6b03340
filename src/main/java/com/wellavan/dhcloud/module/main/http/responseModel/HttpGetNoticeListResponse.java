/*
 * Reply model exposing the NoticeItem under data; the status envelope is inherited from
 * BaseResponse.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.NoticeItem;

/**
 * Reply of the notice list query: tenant name, log URL and the informs under data.
 */
public class HttpGetNoticeListResponse extends BaseResponse {

    private NoticeItem data;

    public NoticeItem getData() {
        return data;
    }
}
