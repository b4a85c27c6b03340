/*
 * Holds a list of ZhPromotionInfo entries with detailUrl, price_visible and promotion_type for the
 * whole list. Unlike the Mj, Mz and Tj promotion classes, each entry is flat: it carries its own
 * name, picture, price, unit_name and promotion_id, with no nested product list. All values are
 * Strings, and getters return stored references unchanged.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

public class ZhPromotionItem {
    private String detailUrl;

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getPrice_visible() {
        return price_visible;
    }

    public String getPromotion_type() {
        return promotion_type;
    }

    /**
     * Returns the stored list itself; it is null until setZhPromotions is called.
     */
    public ArrayList<ZhPromotionInfo> getZhPromotions() {
        return zhPromotions;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setPrice_visible(String price_visible) {
        this.price_visible = price_visible;
    }

    public void setPromotion_type(String promotion_type) {
        this.promotion_type = promotion_type;
    }

    public void setZhPromotions(ArrayList<ZhPromotionInfo> zhPromotions) {
        this.zhPromotions = zhPromotions;
    }

    private String price_visible;
    private String promotion_type;

    /**
     * Non-static inner class, so create entries through an instance, as in item.new
     * ZhPromotionInfo().
     */
    public class ZhPromotionInfo {
        private String name;
        private String picture;
        private String price;

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getPrice() {
            return price;
        }

        public String getPromotion_id() {
            return promotion_id;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPromotion_id(String promotion_id) {
            this.promotion_id = promotion_id;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        private String promotion_id;
        private String unit_name;
    }

    private ArrayList<ZhPromotionInfo> zhPromotions;
}
