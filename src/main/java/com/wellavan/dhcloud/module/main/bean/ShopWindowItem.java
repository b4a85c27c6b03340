/*
 * Stores one goods entry as five String fields, id, sequ, goods_id, goods_name and goods_data,
 * each with a getter and a setter that neither checks nor converts the value. Because sequ is a
 * String, ordering by it as text puts "10" before "9" unless the caller parses it first.
 */
package com.wellavan.dhcloud.module.main.bean;

public class ShopWindowItem {
    private String goods_data;

    public String getGoods_data() {
        return goods_data;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getId() {
        return id;
    }

    public String getSequ() {
        return sequ;
    }

    public void setGoods_data(String goods_data) {
        this.goods_data = goods_data;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequ(String sequ) {
        this.sequ = sequ;
    }

    private String goods_id;
    private String goods_name;
    private String id;
    private String sequ;
}
