/*
 * Grid adapter for product cells. Each HotProductItem page is appended to one growing list, and
 * the page's detail URL and price flag are kept for all cells. getView fills each cell's name,
 * optional price and image, reusing recycled views. setProducts starts again with a fresh list,
 * while appendProducts adds to the current one.
 */
package com.wellavan.dhcloud.module.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.util.CommonUtil;

import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

/**
 * 首页热卖商品宫格。每格显示商品图片、名称(有规格时带上规格)，价格可见标志为 "1" 时显示 "¥ 价格/单位"。
 */
public class HotProductAdapter extends BaseAdapter {

    /**
     * Grows page by page; getProducts returns this same list, so subclasses add to it directly.
     */
    private ArrayList<HotProductItem.Product> products = new ArrayList<HotProductItem.Product>();

    /**
     * 商品详情页的路径，点击时拼上 "/" + pd_id
     */
    private String pathPrefix;

    /**
     * Only "1" shows prices; any other value, including null before the first page, hides them.
     */
    private String priceVisible;

    public ArrayList<HotProductItem.Product> getProducts() {
        return products;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * 追加一页商品，详情路径和价格可见标志取这一页的
     */
    public void appendProducts(Context context, HotProductItem item) {
        // The latest page wins: both values are overwritten on every append, even when the page
        // has no products.
        pathPrefix = item.getDetailUrl();
        priceVisible = item.getPrice_visible();
        if (item.getProducts() != null) {
            products.addAll(item.getProducts());
        }
    }

    /**
     * 用这一页替换已有的商品
     */
    public void setProducts(HotProductItem item) {
        products = new ArrayList<HotProductItem.Product>();
        appendProducts(null, item);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are inflated only when no recycled view is passed in.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_product, parent, false);
        }
        ImageView picIv = (ImageView) convertView.findViewById(R.id.grid_product_picIv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.grid_product_nameTv);
        TextView priceTv = (TextView) convertView.findViewById(R.id.grid_product_priceTv);
        HotProductItem.Product product = products.get(position);
        // With a spec the name reads name, space, spec, e.g. "Tea" and "500g" give "Tea 500g".
        if (!TextUtils.isEmpty(product.getSpec())) {
            nameTv.setText(product.getName() + " " + product.getSpec());
        } else {
            nameTv.setText(product.getName());
        }
        if ("1".equals(priceVisible)) {
            // E.g. price 12.5 with unit "box" gives "¥ 12.5/box"; without a unit the slash part is
            // left out.
            String price = "\u00a5 " + product.getPrice();
            if (!TextUtils.isEmpty(product.getUnit_name())) {
                price += "/" + product.getUnit_name();
            }
            priceTv.setText(price);
            priceTv.setVisibility(View.VISIBLE);
        } else {
            priceTv.setVisibility(View.GONE);
        }
        // 图片路径不以 "/" 开头时补一个
        String picture = product.getPicture();
        // "/a.jpg" and "a.jpg" both become the image base URL followed by "/a.jpg".
        String pictureUrl = !TextUtils.isEmpty(picture) && picture.startsWith("/")
                ? CommonUtil.getImageBaseUrl() + picture
                : CommonUtil.getImageBaseUrl() + "/" + picture;
        GlideHelper.with(parent.getContext()).load(pictureUrl).placeholder(R.drawable.menu_nopic).into(picIv);
        return convertView;
    }
}
