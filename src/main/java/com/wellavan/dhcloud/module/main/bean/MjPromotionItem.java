/*
 * Models a promotion block as a list of MjPromotionInfo entries, each naming a full discount and
 * holding its own MjProduct list, plus string fields for two URLs, price_visible and
 * promotion_type. Data nests one way, from the outer item to its infos to their products. No
 * method filters, sorts or converts anything, and all values, prices too, stay Strings. Lists and
 * strings are null until their setters run.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

public class MjPromotionItem {
    private String detailUrl;

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Hands back the stored list reference, so callers that modify it modify this item.
     */
    public ArrayList<MjPromotionInfo> getFullDiscounts() {
        return fullDiscounts;
    }

    public String getPd_detailUrl() {
        return pd_detailUrl;
    }

    public String getPrice_visible() {
        return price_visible;
    }

    public String getPromotion_type() {
        return promotion_type;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setFullDiscounts(ArrayList<MjPromotionInfo> fullDiscounts) {
        this.fullDiscounts = fullDiscounts;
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

    /**
     * detailUrl and pd_detailUrl are separate fields; nothing here derives one from the other or
     * keeps them in step.
     */
    private ArrayList<MjPromotionInfo> fullDiscounts;

    private String pd_detailUrl;
    private String price_visible;
    private String promotion_type;

    public class MjPromotionInfo {
        private String full_discount_id;
        private String name;

        public ArrayList<MjProduct> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<MjProduct> products) {
            this.products = products;
        }

        /**
         * Holds MjProduct objects, which are declared on the outer class rather than inside
         * MjPromotionInfo, so building one still needs an MjPromotionItem instance, as in item.new
         * MjProduct().
         */
        private ArrayList<MjProduct> products;

        public String getFull_discount_id() {
            return full_discount_id;
        }

        public String getName() {
            return name;
        }


        public void setFull_discount_id(String full_discount_id) {
            this.full_discount_id = full_discount_id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class MjProduct {
        private String name;
        private String pd_id;
        private String picture;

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

        /**
         * price is a String, so any comparison or sum needs parsing by the caller; an empty or
         * non-numeric value is stored as given.
         */
        private String price;
        private String spec;
        private String unit_name;
    }
}
