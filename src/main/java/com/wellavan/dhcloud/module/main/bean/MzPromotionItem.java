/*
 * Holds a promotion list: the outer item keeps string fields for detailUrl, pd_detailUrl,
 * price_visible and promotion_type, plus a list of MzPromotionInfo entries, each with a name, a
 * promotion_id and its own MzProduct list. The classes never call one another; they only hold data
 * that other code reads through the getters, and no value is checked or converted.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

public class MzPromotionItem {

    private String detailUrl;

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Returns the live list reference, which is null until setMzPromotions runs, so check for null
     * before iterating.
     */
    public ArrayList<MzPromotionInfo> getMzPromotions() {
        return mzPromotions;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setMzPromotions(ArrayList<MzPromotionInfo> mzPromotions) {
        this.mzPromotions = mzPromotions;
    }

    private ArrayList<MzPromotionInfo> mzPromotions;

    public String getPd_detailUrl() {
        return pd_detailUrl;
    }

    public String getPrice_visible() {
        return price_visible;
    }

    public String getPromotion_type() {
        return promotion_type;
    }

    public void setPd_detailUrl(String pd_detailUrl) {
        this.pd_detailUrl = pd_detailUrl;
    }

    public void setPrice_visible(String price_visible) {
        this.price_visible = price_visible;
    }

    public void setPromotion_type(String promotion_type) {
        this.promotion_type = promotion_type;
    }

    private String pd_detailUrl;
    private String price_visible;
    private String promotion_type;

    /**
     * Non-static inner class: an instance keeps a hidden reference to its MzPromotionItem and must
     * be made with item.new MzPromotionInfo().
     */
    public class MzPromotionInfo {
        private String name;

        public String getName() {
            return name;
        }

        public ArrayList<MzProduct> getProducts() {
            return products;
        }

        public String getPromotion_id() {
            return promotion_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProducts(ArrayList<MzProduct> products) {
            this.products = products;
        }

        public void setPromotion_id(String promotion_id) {
            this.promotion_id = promotion_id;
        }

        /**
         * Entries are MzProduct objects declared on the outer class, not inside this one, so they
         * too need an enclosing MzPromotionItem.
         */
        private ArrayList<MzProduct> products;
        private String promotion_id;
    }

    public class MzProduct {
        private String name;
        private String pd_id;
        private String picture;
        /**
         * Every product field, price and spec included, is kept as an unparsed String.
         */
        private String price;
        private String spec;
        private String unit_name;

        public String getName() {
            return name;
        }

        public String getPd_id() {
            return pd_id;
        }

        public String getPicture() {
            return picture;
        }

        public String getPrice() {
            return price;
        }

        public String getSpec() {
            return spec;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPd_id(String pd_id) {
            this.pd_id = pd_id;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }
    }

}
