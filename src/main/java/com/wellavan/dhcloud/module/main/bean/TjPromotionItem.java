/*
 * Describes a timed price promotion: the outer item holds two URLs, price_visible, promotion_type
 * and server_time, plus the minPrice list of TjPromotionInfo entries. Each TjPromotionInfo carries
 * a name, min_price_id, start_time, end_time, display_countdown and its own TjProduct list, and
 * each TjProduct adds sale_price and hint next to its regular price. All times, prices and flags
 * are Strings; nothing in these classes compares times or computes a countdown, so that work falls
 * to the code that reads them.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

public class TjPromotionItem {
    private String detailUrl;
    /**
     * Holds the TjPromotionInfo entries rather than a single value; it is null until setMinPrice
     * runs.
     */
    private ArrayList<TjPromotionInfo> minPrice;
    private String pd_detailUrl;
    private String price_visible;
    private String promotion_type;
    /**
     * server_time is stored beside the promotions' start_time and end_time but is never compared
     * with them here.
     */
    private String server_time;

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setMinPrice(ArrayList<TjPromotionInfo> minPrice) {
        this.minPrice = minPrice;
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

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getDetailUrl() {

        return detailUrl;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this item.
     */
    public ArrayList<TjPromotionInfo> getMinPrice() {
        return minPrice;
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

    public String getServer_time() {
        return server_time;
    }

    /**
     * Non-static inner class, built as item.new TjPromotionInfo(); each instance keeps a reference
     * to its enclosing item.
     */
    public class TjPromotionInfo {

        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setMin_price_id(String min_price_id) {
            this.min_price_id = min_price_id;
        }

        public void setProducts(ArrayList<TjProduct> products) {
            this.products = products;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getName() {

            return name;
        }

        public ArrayList<TjProduct> getProducts() {
            return products;
        }

        public String getDisplay_countdown() {
            return display_countdown;
        }

        public void setDisplay_countdown(String display_countdown) {
            this.display_countdown = display_countdown;
        }

        /**
         * Holds TjProduct objects, declared on the outer class, so they too need an enclosing
         * TjPromotionItem to be created.
         */
        private ArrayList<TjProduct> products;
        private String display_countdown;
        private String end_time;
        private String min_price_id;
        private String start_time;

        public String getEnd_time() {
            return end_time;
        }

        public String getMin_price_id() {
            return min_price_id;
        }

        public String getStart_time() {
            return start_time;
        }

    }

    public class TjProduct {
        private String hint;
        private String name;
        private String pd_id;

        public String getHint() {
            return hint;
        }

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

        public String getSale_price() {
            return sale_price;
        }

        public String getSpec() {
            return spec;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setHint(String hint) {
            this.hint = hint;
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

        public void setSale_price(String sale_price) {
            this.sale_price = sale_price;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        private String picture;
        private String price;
        /**
         * sale_price and price are separate Strings; no rule here ties one to the other, such as
         * sale_price being the lower value.
         */
        private String sale_price;
        private String spec;
        private String unit_name;
    }
}
