/*
 * Data holder for one banner or pop-up entry, with read-only access to its id, cover path and
 * detail URL.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * One banner notice or the pop-up advert: cover image path, detail page URL and its id for the
 * click log.
 */
public class BannerItem {

    private String id;
    private String cover;
    private String urlDetail;

    public String getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getUrlDetail() {
        return urlDetail;
    }
}
