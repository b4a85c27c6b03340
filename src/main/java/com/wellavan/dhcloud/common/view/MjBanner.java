/*
 * Promotion banner that shows a title, a detail link and a horizontal row of product tiles.
 * setItem rebuilds the row from a promotion's products, at most eight product tiles plus one
 * overflow tile, and each tile or the link opens an H5ContentActivity with a URL built from the
 * public fields. Those fields (priceVisible, activityType, shopId, companyId) must be set by the
 * caller before setItem and before any click, since they are read at those moments rather than
 * taken from the promotion.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.support.util.CommonUtil;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem.MjProduct;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem.MjPromotionInfo;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

/**
 * 满减促销活动横幅控件
 */
public class MjBanner extends LinearLayout {

    private TextView titleView;
    private TextView viewDetailView;

    protected  int getLayout(){
        return R.layout.mjbanner_layout;
    }
    private LinearLayout contentLayout;

    /**
     * Only the string "1" shows prices; any other value, including null, hides them.
     */
    public String priceVisible;
    public String activityType;
    public String shopId;
    public String companyId;

    private MjPromotionItem.MjPromotionInfo promotionInfo;

    /**
     * Replaced by a new list on every setItem that has products; holds the tiles in display order.
     */
    public ArrayList<View> itemViews = new ArrayList<View>();

    public MjBanner(Context context) {
        this(context, null);
    }

    public MjBanner(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MjBanner(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initViews();
    }

    /**
     * Inflates the layout straight into this LinearLayout and wires the detail link; called once
     * from the constructor, so the view fields are set before setItem can run.
     */
    public void initViews() {
        inflate(getContext(), getLayout(), this);
        titleView = (TextView) findViewById(R.id.mjbanner_title);
        viewDetailView = (TextView) findViewById(R.id.mjbanner_viewdetail);
        viewDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPromotion();
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.mjbanner_content);
    }

    /**
     * Needs a prior setItem with a non-null promotion, since promotionInfo is read for the
     * discount id. The URL is H5 base + companyId/activityType/full_discount_id?isFromApp=1; the
     * slide transition applies only when the context is an Activity.
     */
    private void openPromotion() {
        String jumpUrl = CommonUtil.getH5BaseUrl() + companyId + "/" + activityType + "/" + promotionInfo.getFull_discount_id() + "?isFromApp=1";
        Intent jumpIntent = new Intent(getContext(), H5ContentActivity.class);
        jumpIntent.putExtra("url", jumpUrl);
        getContext().startActivity(jumpIntent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    public void setItem(MjPromotionInfo promotionInfo) {
        // A null promotion, or a null product list below, leaves the previously shown content
        // unchanged.
        if (promotionInfo == null) {
            return;
        }
        this.promotionInfo = promotionInfo;
        titleView.setText(promotionInfo.getName());
        ArrayList<MjProduct> products = promotionInfo.getProducts();

        if(products != null){
            itemViews = new ArrayList<View>();
            contentLayout.removeAllViews();
            for (int i = 0; i < products.size(); i++) {
                boolean isExceed = false;
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_mjproduct, null);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pager_item_mjproduct_lay);
                // Each tile is 152x182 dp; the first gets a 12 dp left margin, the rest 10 dp.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(CommonUtil.dip2px(BaseApplication.getContext(), 152.0F), CommonUtil.dip2px(BaseApplication.getContext(), 182.0F));
                if (i == 0) {
                    llp.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 12.0F), 0, 0, 0);
                } else {
                    llp.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 10.0F), 0, 0, 0);
                }
                linearLayout.setLayoutParams(llp);
                RelativeLayout allRLayout = (RelativeLayout) view.findViewById(R.id.pager_item_mjproduct_allRlay);
                ImageView imageView = (ImageView) view.findViewById(R.id.pager_item_mjproduct_picIv);
                TextView textView = (TextView) view.findViewById(R.id.pager_item_mjproduct_nameTv);
                TextView priceTv = (TextView) view.findViewById(R.id.pager_item_mjproduct_priceTv);
                MjProduct product = products.get(i);
                // The ninth product (index 8) becomes an overflow tile: allRLayout replaces image,
                // name and price, and its null tag makes a click open the whole promotion. The
                // loop then stops, so 12 products give 8 product tiles plus one overflow tile, and
                // exactly 8 give no overflow tile.
                if (i >= 8) {
                    isExceed = true;
                    allRLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    priceTv.setVisibility(View.GONE);
                    view.setTag(null);
                } else {
                    allRLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(product.getSpec())){
                        textView.setText(product.getName() + " " + product.getSpec());
                    }else{
                        textView.setText(product.getName());
                    }
                    if ("1".equals(priceVisible)) {
                        StringBuilder priceBuilder = new StringBuilder();
                        priceBuilder.append("¥ ").append(product.getPrice());
                        String unitName = product.getUnit_name();
                        SpannableString priceSpannable = null;
                        if (TextUtils.isEmpty(unitName)) {
                            priceSpannable = new SpannableString(priceBuilder.toString());
                            // 11 sp for the currency sign at index 0, then 12 sp from the decimal
                            // point to the end; for "¥ 25.50", pointIndex is 4 and ".50" gets the
                            // smaller size.
                            priceSpannable.setSpan(new AbsoluteSizeSpan(11, true), 0, 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int pointIndex = priceBuilder.indexOf(".");
                            if (pointIndex != -1) {
                                priceSpannable.setSpan(new AbsoluteSizeSpan(12, true), pointIndex,
                                        priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            // With a unit the text is "¥ price/unit", and the slash sits at length
                            // - unitName.length() - 1. For "¥ 25/0.5kg" that is 10 - 5 - 1 = 4, so
                            // the '.' at index 6 lies in the unit and the check below skips the
                            // decimal span.
                            priceBuilder.append("/").append(unitName);
                            priceSpannable = new SpannableString(priceBuilder.toString());
                            priceSpannable.setSpan(new AbsoluteSizeSpan(11, true), 0, 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // 只在价格部分查找小数点
                            int pointIndex = priceBuilder.indexOf(".");
                            if (pointIndex != -1 && pointIndex < priceBuilder.length() - unitName.length() - 1) {
                                // When applied, this span runs to the end, so the unit suffix also
                                // gets 12 sp, e.g. ".50/box" in "¥ 25.50/box".
                                priceSpannable
                                        .setSpan(new AbsoluteSizeSpan(12, true), pointIndex,
                                                priceBuilder.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // The slash and unit are drawn gray and in normal style.
                            priceSpannable.setSpan(
                                    new ForegroundColorSpan(Color.parseColor("#999999")),
                                    priceBuilder.length() - unitName.length() - 1, priceBuilder.length(),
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            priceSpannable.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
                                    priceBuilder.length() - unitName.length() - 1, priceBuilder.length(),
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        priceTv.setText(priceSpannable);
                        priceTv.setVisibility(View.VISIBLE);
                    } else {
                        priceTv.setVisibility(View.GONE);
                    }
                    // The product id is the tag the click handler uses to build the product URL; a
                    // null id would be handled like the overflow tile.
                    view.setTag(product.getPd_id());
                    String picture = product.getPicture();
                    String picUrl = "";
                    // A leading slash is inserted when missing, so "img/a.jpg" and "/img/a.jpg"
                    // both yield image base + "/img/a.jpg".
                    if (!TextUtils.isEmpty(picture) && picture.startsWith("/")) {
                        picUrl = CommonUtil.getImageBaseUrl() + picture;
                    } else {
                        picUrl = CommonUtil.getImageBaseUrl() + "/" + picture;
                    }
                    GlideHelper.with(getContext())
                            .load(picUrl)
                            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.menu_nopic))
                            .into(imageView);
                }
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A null tag means the overflow tile, which opens the promotion; otherwise
                        // the URL is H5 base + shopId/productId?isFromApp=1.
                        if (v.getTag() == null) {
                            openPromotion();
                        } else {
                            String jumpUrl = CommonUtil.getH5BaseUrl() + shopId + "/" + v.getTag() + "?isFromApp=1";
                            Intent jumpIntent = new Intent(getContext(), H5ContentActivity.class);
                            jumpIntent.putExtra("url", jumpUrl);
                            getContext().startActivity(jumpIntent);
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }

                    }
                });
                itemViews.add(view);
                contentLayout.addView(view);

                // Stops right after the overflow tile is added, leaving the remaining products
                // undisplayed.
                if (isExceed) {
                    break;
                }
                if (i == products.size() - 1) {
                    break;
                }
            }

            // Only the last tile gets its padding view made visible; skipped when the list was
            // empty.
            if (itemViews.size() > 0) {
                View lastItem = itemViews.get(itemViews.size() - 1);
                View paddingView = lastItem.findViewById(R.id.pager_item_mjproduct_padding);
                paddingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
