/*
 * Reply model whose data object carries a list of BannerItem notices and one BannerItem pop-up
 * advert, read through getData and the getters of the inner BannerInfo.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.BannerItem;

import java.util.ArrayList;

/**
 * Reply of the banner notice query: the banner notices and the pop-up advert.
 */
public class HttpGetBannerResponse extends BaseResponse {

    private BannerInfo data;

    public BannerInfo getData() {
        return data;
    }

    public class BannerInfo {

        private ArrayList<BannerItem> notices;
        private BannerItem popAdvert;

        public ArrayList<BannerItem> getNotices() {
            return notices;
        }

        public BannerItem getPopAdvert() {
            return popAdvert;
        }
    }
}
