/*
 * Renders one promotion block: a title, a "view detail" link and a horizontal row of product cards
 * built from the MzPromotionInfo passed to setItem. Callers set the public routeType, routeId,
 * routeModule and priceVisible fields. Clicks read the route fields when they happen, to build H5
 * URLs, while priceVisible is read inside setItem and decides whether prices appear. The first
 * eight products get full cards; if a ninth exists, its card is a placeholder that opens the
 * promotion page instead of a product. Each navigation starts H5ContentActivity with a "url"
 * extra, using a slide transition when the context is an Activity.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

/**
 * 促销活动块视图
 */
public class MzBanner extends LinearLayout {

    public MzBanner(Context context) {
        this(context, null);
    }

    public MzBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, because the two shorter ones chain to this one.
        initViews();
    }

    private TextView titleView;
    private TextView viewDetailView;
    private LinearLayout contentLayout;

    public void initViews() {
        // Inflating with this view as root attaches the layout's children directly to it. A
        // subclass may swap the layout through getLayout, but that layout must still contain the
        // three ids looked up below.
        LinearLayout.inflate(getContext(), getLayout(), this);
        titleView = (TextView) findViewById(R.id.mzbanner_title);
        viewDetailView = (TextView) findViewById(R.id.mzbanner_viewdetail);
        viewDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPromotionPage();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.mzbanner_content);
    }

    protected int getLayout() {
        return R.layout.mzbanner_layout;
    }

    /**
     * These are read only when a tap happens, so they may be set after setItem but before any
     * click. A field left null becomes the text "null" in the URL, through Java string
     * concatenation.
     */
    public String routeId;
    public String routeType;
    public String routeModule;
    /**
     * Prices show only when this equals "1". It is read during setItem, so it must be set before
     * that call.
     */
    public String priceVisible;

    /**
     * Rebuilt on each setItem call; it holds the cards in display order, placeholder included.
     */
    public ArrayList<View> itemViews = new ArrayList<>();

    private void openPromotionPage() {
        // Builds H5 base + routeType/routeId/promotionId?isFromApp=1. For example, "shop", "7" and
        // promotion "42" give base + "shop/7/42?isFromApp=1". It relies on promotionInfo, which
        // setItem stores.
        String url = CommonUtil.getH5BaseUrl() + routeType + "/" + routeId + "/" + promotionInfo.getPromotion_id() + "?isFromApp=1";
        Intent intent = new Intent(getContext(), H5ContentActivity.class);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
        // overridePendingTransition exists only on Activity, so any other context gets the default
        // transition.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private MzPromotionItem.MzPromotionInfo promotionInfo;

    public void setItem(MzPromotionItem.MzPromotionInfo promotion) {
        // A null promotion leaves the current title and cards unchanged.
        if (promotion == null) return;

        promotionInfo = promotion;
        titleView.setText(promotionInfo.getName());
        ArrayList<MzPromotionItem.MzProduct> products = promotionInfo.getProducts();
        // With a null product list, the title is updated but the previous cards stay.
        if (products == null) {
            return;
        }

        // Indexes 0 to 7 become product cards. Index 8, if it is reached, becomes the placeholder
        // and ends the loop, so at most nine cards are added.
        int maxDisplay = 8;
        itemViews = new ArrayList<>();
        // Clearing first keeps repeated setItem calls from stacking rows.
        contentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        boolean clearIt = false;
        for (int i = 0; i < products.size(); ++i) {
            final View pagerItemView = inflater.inflate(R.layout.pager_item_mzproduct, null);

            LinearLayout mainLayout = (LinearLayout) pagerItemView.findViewById(R.id.pager_item_mzproduct_lay);
            // Each card is 152 by 182 dp. The first has a 12 dp left margin, and every later card
            // has 10 dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(BaseApplication.getContext(), 152.0F), CommonUtil.dip2px(BaseApplication.getContext(), 182.0F));
            if (i == 0) {
                params.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 12.0F), 0, 0, 0);
            } else {
                params.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 10.0F), 0, 0, 0);
            }
            mainLayout.setLayoutParams(params);
            RelativeLayout rlay = (RelativeLayout) pagerItemView.findViewById(R.id.pager_item_mzproduct_allRlay);
            ImageView picView = (ImageView) pagerItemView.findViewById(R.id.pager_item_mzproduct_picIv);
            TextView nameView = (TextView) pagerItemView.findViewById(R.id.pager_item_mzproduct_nameTv);
            TextView priceView = (TextView) pagerItemView.findViewById(R.id.pager_item_mzproduct_priceTv);

            MzPromotionItem.MzProduct item = products.get(i);
            if (i >= maxDisplay) {
                // 超出数量时显示占位项，点击打开活动页
                rlay.setVisibility(VISIBLE);
                picView.setVisibility(GONE);
                nameView.setVisibility(GONE);
                priceView.setVisibility(GONE);
                // A null tag marks the placeholder; the click listener below sends it to the
                // promotion page.
                pagerItemView.setTag(null);
                clearIt = true;
            } else {
                rlay.setVisibility(GONE);
                picView.setVisibility(VISIBLE);
                nameView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(item.getSpec())) {
                    nameView.setText(item.getName() + " " + item.getSpec());
                } else {
                    nameView.setText(item.getName());
                }

                if ("1".equals(priceVisible)) {
                    String price = "¥ " + item.getPrice();
                    String unit = item.getUnit_name();
                    SpannableString spanString;
                    if (TextUtils.isEmpty(unit)) {
                        spanString = new SpannableString(price);
                        // The leading "¥" is drawn at 11 dp.
                        spanString.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The run from the decimal point to the end is 12 dp. For example, in "¥
                        // 12.50" the "¥" is 11 dp, ".50" is 12 dp, and "12" keeps the TextView's
                        // own size.
                        int pointIndex = price.indexOf(".");
                        if (pointIndex != -1) {
                            spanString.setSpan(new AbsoluteSizeSpan(12, true), pointIndex, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        spanString = new SpannableString(price + "/" + unit);
                        spanString.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int pointIndex = price.indexOf(".");
                        if (pointIndex != -1) {
                            // With a unit, the 12 dp run also covers the "/unit" suffix. In "¥
                            // 12.50/box", the price length is 7, so the suffix "/box" covers
                            // indexes 7 to 11, and the next two spans turn it grey and normal
                            // style.
                            spanString.setSpan(new AbsoluteSizeSpan(12, true), pointIndex, price.length() + unit.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), price.length(), price.length() + unit.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spanString.setSpan(new StyleSpan(Typeface.NORMAL), price.length(), price.length() + unit.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    priceView.setText(spanString);
                    priceView.setVisibility(VISIBLE);
                } else {
                    priceView.setVisibility(GONE);
                }

                // The product id stored as the tag is what the click listener puts into the
                // product URL.
                pagerItemView.setTag(item.getPd_id());
                String url = item.getPicture();
                // A path starting with "/" is appended directly to the image base URL; anything
                // else, empty included, gets a "/" inserted. For example, "img/a.jpg" becomes base
                // + "/img/a.jpg".
                if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
                    url = CommonUtil.getImageBaseUrl() + url;
                } else {
                    url = CommonUtil.getImageBaseUrl() + "/" + url;
                }

                // menu_nopic is shown while the image loads.
                GlideHelper.with(getContext())
                        .load(url)
                        .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.menu_nopic))
                        .into(picView);
            }

            pagerItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        openPromotionPage();
                        return;
                    }
                    Intent intent = new Intent(getContext(), H5ContentActivity.class);
                    // Builds H5 base + routeModule/pdId?isFromApp=1 from the card's tag.
                    String url = CommonUtil.getH5BaseUrl() + routeModule + "/" + v.getTag() + "?isFromApp=1";
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            });

            itemViews.add(pagerItemView);
            contentLayout.addView(pagerItemView);
            // The loop stops after the placeholder or after the last product. Only that final card
            // has its padding view made visible.
            if (clearIt || i == (products.size() - 1)) {
                if(itemViews.size()>0) {
                    itemViews.get(itemViews.size() - 1).findViewById(R.id.pager_item_mzproduct_padding).setVisibility(View.VISIBLE);
                }
                break;
            }
        }

    }
}
