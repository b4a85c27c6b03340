/*
 * Shows a row of promotion cards under a fixed title, built from a ZhPromotionItem, and each card
 * opens that promotion's web page in H5ContentActivity. init inflates the layout, hides its detail
 * link and arrow, and binds the title and content row. setItem then rebuilds every card. The
 * public detailUrlPath and detailUrlSegment are read only when a card is clicked, while showPrice
 * is read as setItem builds the cards, so it must be set before that call.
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

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloudksffbm.R;

import app.support.util.CommonUtil;

import java.util.ArrayList;

public class ZhBanner extends LinearLayout {
    private TextView titleTv;
    private LinearLayout contentLay;
    /**
     * Kept from the last non-null setItem call.
     */
    private ZhPromotionItem promotionItem;
    public String detailUrlPath;
    public String showPrice;
    public String detailUrlSegment;
    public ArrayList<View> productViews = new ArrayList<>();

    public ZhBanner(Context context) {
        this(context, null);
    }

    public ZhBanner(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public ZhBanner(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; unlike the other banners, this layout's "view detail" link and
     * arrow are hidden, so only the cards lead anywhere.
     */
    public void init() {
        LinearLayout.inflate(getContext(), getLayout(), this);
        titleTv = (TextView) findViewById(R.id.mzbanner_title);
        findViewById(R.id.mzbanner_viewdetail).setVisibility(View.GONE);
        findViewById(R.id.mzbanner_arrow).setVisibility(View.GONE);
        contentLay = (LinearLayout) findViewById(R.id.mzbanner_content);
    }

    /**
     * A null item changes nothing. The title always comes from the zh_products string, not from
     * the item, and a null promotion list leaves the earlier cards in place.
     */
    public void setItem(ZhPromotionItem item) {
        if (item == null) {
            return;
        }
        this.promotionItem = item;
        this.titleTv.setText(getContext().getString(R.string.zh_products));
        ArrayList<ZhPromotionItem.ZhPromotionInfo> zhPromotions = this.promotionItem.getZhPromotions();
        if (zhPromotions != null) {
            // productViews and the cards in contentLay are replaced on each call.
            this.productViews = new ArrayList<>();
            this.contentLay.removeAllViews();
            for (int i = 0; i < zhPromotions.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_mzproduct, null);
                LinearLayout itemLay = (LinearLayout) view.findViewById(R.id.pager_item_mzproduct_lay);
                // Each card is 152 x 182 dp; the first has a 12 dp left margin and the rest 10 dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        CommonUtil.dip2px(BaseApplication.getContext(), 152.0F),
                        CommonUtil.dip2px(BaseApplication.getContext(), 182.0F));
                if (i == 0) {
                    params.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 12.0F), 0, 0, 0);
                } else {
                    params.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 10.0F), 0, 0, 0);
                }
                itemLay.setLayoutParams(params);
                RelativeLayout allRlay = (RelativeLayout) view.findViewById(R.id.pager_item_mzproduct_allRlay);
                ImageView picIv = (ImageView) view.findViewById(R.id.pager_item_mzproduct_picIv);
                TextView nameTv = (TextView) view.findViewById(R.id.pager_item_mzproduct_nameTv);
                TextView priceTv = (TextView) view.findViewById(R.id.pager_item_mzproduct_priceTv);
                ZhPromotionItem.ZhPromotionInfo promotion = zhPromotions.get(i);
                allRlay.setVisibility(View.GONE);
                picIv.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.VISIBLE);
                // The card shows only the name, with no spec or hint line, and its "view all"
                // overlay always stays hidden.
                nameTv.setText(promotion.getName());
                // Only the promotion price is drawn, with no struck-through list price. For "¥
                // 12.50" the sign (0 to 1) is drawn at 11sp and ".50" (4 to 7) at 12sp.
                if ("1".equals(showPrice)) {
                    String priceText = "\u00a5 " + promotion.getPrice();
                    String unit_name = promotion.getUnit_name();
                    SpannableString string;
                    if (TextUtils.isEmpty(unit_name)) {
                        string = new SpannableString(priceText);
                        string.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int indexOf = priceText.indexOf(".");
                        if (indexOf != -1) {
                            string.setSpan(new AbsoluteSizeSpan(12, true), indexOf, priceText.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // With unit "box" the text is "¥ 12.50/box": the 12sp span covers
                        // ".50/box" (4 to 11), and "/box" (7 to 11) gets the grey colour and
                        // normal style below.
                        string = new SpannableString(priceText + "/" + unit_name);
                        string.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int indexOf = priceText.indexOf(".");
                        if (indexOf != -1) {
                            string.setSpan(new AbsoluteSizeSpan(12, true), indexOf,
                                    priceText.length() + unit_name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), priceText.length(),
                                priceText.length() + unit_name.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        string.setSpan(new StyleSpan(Typeface.NORMAL), priceText.length(),
                                priceText.length() + unit_name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    priceTv.setText(string);
                    priceTv.setVisibility(View.VISIBLE);
                } else {
                    priceTv.setVisibility(View.GONE);
                }
                String picture = promotion.getPicture();
                // A path starting with "/" is appended as is, and anything else gets a "/" first,
                // so both "p.jpg" and "/p.jpg" give base + "/p.jpg".
                String pictureUrl = !TextUtils.isEmpty(picture) && picture.startsWith("/")
                        ? CommonUtil.getImageBaseUrl() + picture
                        : CommonUtil.getImageBaseUrl() + "/" + picture;
                GlideHelper.with(getContext()).load(pictureUrl)
                        .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.menu_nopic)).into(picIv);
                // Each listener captures its own promotion; promotion_id 15 opens base +
                // detailUrlPath + "/" + detailUrlSegment + "/15?isFromApp=1".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        String url = CommonUtil.getH5BaseUrl() + ZhBanner.this.detailUrlPath + "/"
                                + ZhBanner.this.detailUrlSegment + "/" + promotion.getPromotion_id() + "?isFromApp=1";
                        Intent intent = new Intent(ZhBanner.this.getContext(), H5ContentActivity.class);
                        intent.putExtra("url", url);
                        ZhBanner.this.getContext().startActivity(intent);
                        if (ZhBanner.this.getContext() instanceof Activity) {
                            ((Activity) ZhBanner.this.getContext())
                                    .overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }
                });
                this.productViews.add(view);
                contentLay.addView(view);
                if (i == zhPromotions.size() - 1) {
                    // the last item shows its trailing padding
                    if (this.productViews.size() > 0) {
                        this.productViews.get(this.productViews.size() - 1)
                                .findViewById(R.id.pager_item_mzproduct_padding).setVisibility(View.VISIBLE);
                    }
                    // Leaves setItem once the last card has been added, since nothing follows the
                    // loop.
                    return;
                }
            }
        }
    }

    /**
     * Supplies the layout that init inflates into this view.
     */
    protected int getLayout() {
        return R.layout.mzbanner_layout;
    }
}
