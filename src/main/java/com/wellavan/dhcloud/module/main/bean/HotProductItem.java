/*
 * Holds a product list together with two string fields, detailUrl and price_visible, that apply to
 * the whole list; the nested Product class carries each entry's name, brand, spec, picture, price
 * and related text fields. Each accessor only reads or writes one field, with no checks or
 * conversion, and every value, price included, stays a String. Fields start as null, so
 * getProducts returns null until setProducts is called.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

public class HotProductItem {

    private String detailUrl;
    private String price_visible;

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getPrice_visible() {
        return price_visible;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * object's contents.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setPrice_visible(String price_visible) {
        this.price_visible = price_visible;
    }


    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * Product is a non-static inner class, so each instance needs an enclosing HotProductItem;
     * outside this class create one with item.new Product().
     */
    private ArrayList<Product> products;

    public class Product {
        private String brand;
        private String name;
        private String name_spec;
        private String pd_id;
        private String picture;
        private String price;
        private String prop_values;
        private String spec;
        private String unit_name;

        public String getBrand() {
            return brand;
        }

        public String getName() {
            return name;
        }

        public String getName_spec() {
            return name_spec;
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

        public String getProp_values() {
            return prop_values;
        }

        public String getSpec() {
            return spec;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_spec(String name_spec) {
            this.name_spec = name_spec;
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

        public void setProp_values(String prop_values) {
            this.prop_values = prop_values;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }
    }
}
