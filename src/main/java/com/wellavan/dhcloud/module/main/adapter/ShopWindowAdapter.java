/*
 * Reuses the hot product grid cells; appending here adds products without setting the price flag,
 * so prices stay hidden.
 */
package com.wellavan.dhcloud.module.main.adapter;

import android.content.Context;

import com.wellavan.dhcloud.module.main.bean.HotProductItem;

import java.util.ArrayList;

/**
 * 首页商品橱窗宫格，格子与热卖商品相同。橱窗只拿到商品列表，没有价格可见标志，所以不显示价格。
 */
public class ShopWindowAdapter extends HotProductAdapter {

    public void appendProducts(Context context, ArrayList<HotProductItem.Product> products) {
        getProducts().addAll(products);
    }
}
