/*
 * Shows one timed promotion as a header, with an optional live countdown, above a horizontal row
 * of product cards that open web pages in H5ContentActivity. The constructors inflate the layout
 * through init. A caller then sets the public URL and price fields and calls setPromotion, which
 * stores the promotion, starts or hides the countdown and rebuilds the cards. The "view detail"
 * text and a trailing "view all" card both go through openDetail, while a product card carries its
 * URL suffix in its view tag. The running CountDownTimer is held in one field so that setPromotion
 * and cancelCountDown can stop it.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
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
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloudksffbm.R;

import app.support.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TjBanner extends LinearLayout {
    private TextView titleTv;
    private LinearLayout countdownLay;
    private TextView countdownTimeTv;
    private TextView viewDetailTv;
    private LinearLayout contentLay;
    /**
     * Set by setPromotion and null until then; openDetail and the card tags read its min_price_id.
     */
    private TjPromotionItem.TjPromotionInfo promotionInfo;
    /**
     * detailUrlPath, detailUrlSegment and productUrlPath are read only when a click happens, so
     * they can be set after setPromotion; showPrice is read while setPromotion builds the cards,
     * so it must be set before that call ("1" shows prices).
     */
    public String detailUrlPath;
    public String productUrlPath;
    public String showPrice;
    public String detailUrlSegment;
    /**
     * At most one timer is kept; it is null when none was started or after cancelCountDown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the cards in the order they were added to contentLay; setPromotion replaces the list
     * on each rebuild.
     */
    public ArrayList<View> productViews = new ArrayList<>();

    public TjBanner(Context context) {
        this(context, null);
    }

    public TjBanner(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public TjBanner(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    /**
     * Builds base + detailUrlPath + "/" + detailUrlSegment + "/" + min_price_id + "?isFromApp=1";
     * with min_price_id 7 the address ends in "/7?isFromApp=1". It reads promotionInfo, so it
     * needs setPromotion to have stored a promotion first.
     */
    private void openDetail() {
        String url = CommonUtil.getH5BaseUrl() + detailUrlPath + "/" + detailUrlSegment + "/"
                + promotionInfo.getMin_price_id() + "?isFromApp=1";
        Intent intent = new Intent(getContext(), H5ContentActivity.class);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
        // Only an Activity can override its transition, so for any other Context the page opens
        // with the default animation.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * A null info returns before cancelCountDown, so the previous promotion, its cards and any
     * running timer all stay as they were.
     */
    public void setPromotion(TjPromotionItem.TjPromotionInfo info, String serverTime) {
        if (info == null) {
            return;
        }
        // A countdown from an earlier call stops, so only this promotion's timer writes the time.
        cancelCountDown();
        this.promotionInfo = info;
        titleTv.setText(info.getName());
        // The countdown is shown only when display_countdown is exactly "1"; any other value,
        // including null, hides it.
        if ("1".equals(info.getDisplay_countdown())) {
            try {
                // Any parse failure, including a null end_time, lands in the catch below and hides
                // the countdown.
                long endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this.promotionInfo.getEnd_time()).getTime();
                long now = CommonUtil.getServerTime(serverTime, System.currentTimeMillis());
                // Only a future end time starts a timer; for example, with 90 minutes left it
                // counts down 5,400,000 ms, ticking once a second.
                if (now < endTime) {
                    countdownLay.setVisibility(View.VISIBLE);
                    countDownTimer = new CountDownTimer(endTime - now, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (TjBanner.this.countdownTimeTv != null) {
                                // Integer division turns the remaining milliseconds into whole
                                // seconds, e.g. 5,399,400 ms becomes 5399, before formatting.
                                TjBanner.this.countdownTimeTv.setText(CommonUtil.formatCountdown(millisUntilFinished / 1000L));
                            }
                        }

                        @Override
                        public void onFinish() {}
                    };
                    countDownTimer.start();
                } else {
                    countdownLay.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                countdownLay.setVisibility(View.GONE);
            }
        } else {
            countdownLay.setVisibility(View.GONE);
        }
        // While the countdown is visible, the title is capped at half the screen width.
        if (countdownLay.getVisibility() == View.VISIBLE) {
            titleTv.setMaxWidth(CommonUtil.getScreenWidth() / 2);
        }
        ArrayList<TjPromotionItem.TjProduct> products = this.promotionInfo.getProducts();
        // A null product list leaves the earlier cards and productViews untouched; an empty list
        // clears them and adds nothing.
        if (products != null) {
            this.productViews = new ArrayList<>();
            this.contentLay.removeAllViews();
            boolean showsAllItem = false;
            for (int i = 0; i < products.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_tjproduct, null);
                LinearLayout itemLay = (LinearLayout) view.findViewById(R.id.pager_item_tjproduct_lay);
                // Each card is 152 x 198 dp; the first has a 12 dp left margin and the rest 10 dp,
                // set on the inner layout rather than on the inflated root.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        CommonUtil.dip2px(BaseApplication.getContext(), 152.0F),
                        CommonUtil.dip2px(BaseApplication.getContext(), 198.0F));
                if (i == 0) {
                    params.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 12.0F), 0, 0, 0);
                } else {
                    params.setMargins(CommonUtil.dip2px(BaseApplication.getContext(), 10.0F), 0, 0, 0);
                }
                itemLay.setLayoutParams(params);
                RelativeLayout allRlay = (RelativeLayout) view.findViewById(R.id.pager_item_tjproduct_allRlay);
                ImageView picIv = (ImageView) view.findViewById(R.id.pager_item_tjproduct_picIv);
                TextView nameTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_nameTv);
                TextView hintTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_hintTv);
                TextView origPriceTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_origPriceTv);
                TextView priceTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_priceTv);
                TjPromotionItem.TjProduct product = products.get(i);
                if (i >= 8) {
                    // from the ninth product on, a single "view all" item ends the list
                    allRlay.setVisibility(View.VISIBLE);
                    picIv.setVisibility(View.GONE);
                    nameTv.setVisibility(View.GONE);
                    hintTv.setVisibility(View.GONE);
                    origPriceTv.setVisibility(View.GONE);
                    priceTv.setVisibility(View.GONE);
                    // A null tag is what sends this card's click to openDetail instead of a
                    // product page.
                    view.setTag(null);
                    showsAllItem = true;
                } else {
                    allRlay.setVisibility(View.GONE);
                    picIv.setVisibility(View.VISIBLE);
                    nameTv.setVisibility(View.VISIBLE);
                    hintTv.setVisibility(View.VISIBLE);
                    origPriceTv.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(product.getSpec())) {
                        nameTv.setText(product.getName() + " " + product.getSpec());
                    } else {
                        nameTv.setText(product.getName());
                    }
                    if (TextUtils.isEmpty(product.getHint())) {
                        hintTv.setVisibility(View.GONE);
                    } else {
                        hintTv.setVisibility(View.VISIBLE);
                        hintTv.setText("(" + product.getHint() + ")");
                    }
                    // The list price is drawn struck through above the sale price; both hide when
                    // showPrice is not "1".
                    if ("1".equals(this.showPrice)) {
                        origPriceTv.setText("\u00a5 " + product.getPrice());
                        origPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        origPriceTv.setVisibility(View.VISIBLE);
                        String priceText = "\u00a5 " + product.getSale_price();
                        String unit_name = product.getUnit_name();
                        SpannableString string;
                        if (TextUtils.isEmpty(unit_name)) {
                            string = new SpannableString(priceText);
                            // The currency sign at index 0 is drawn at 11sp; for "¥ 12.50" (length
                            // 7) the decimal point sits at 4, so ".50" (4 to 7) is drawn at 12sp
                            // and "12" keeps the view's size.
                            string.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int indexOf = priceText.indexOf(".");
                            if (indexOf != -1) {
                                string.setSpan(new AbsoluteSizeSpan(12, true), indexOf, priceText.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            // With unit "box" the text is "¥ 12.50/box" (length 11): the 12sp span
                            // runs 4 to 11, covering ".50/box", and the two spans below cover
                            // "/box" (7 to 11).
                            string = new SpannableString(priceText + "/" + unit_name);
                            string.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int indexOf = priceText.indexOf(".");
                            if (indexOf != -1) {
                                string.setSpan(new AbsoluteSizeSpan(12, true), indexOf,
                                        priceText.length() + unit_name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // The "/unit" suffix is drawn in grey in normal style, so it stays
                            // apart from the price.
                            string.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), priceText.length(),
                                    priceText.length() + unit_name.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            string.setSpan(new StyleSpan(Typeface.NORMAL), priceText.length(),
                                    priceText.length() + unit_name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        priceTv.setText(string);
                        priceTv.setVisibility(View.VISIBLE);
                    } else {
                        origPriceTv.setVisibility(View.GONE);
                        priceTv.setVisibility(View.GONE);
                    }
                    // The tag becomes the suffix of the product page address; pd_id 42 with
                    // min_price_id 7 gives "42?isFromApp=1&tjPromotion=7".
                    view.setTag(product.getPd_id() + "?isFromApp=1&tjPromotion=" + this.promotionInfo.getMin_price_id());
                    String picture = product.getPicture();
                    // A path starting with "/" is appended as is, and anything else gets a "/"
                    // first, so "img/a.jpg" and "/img/a.jpg" both yield base + "/img/a.jpg"; an
                    // empty or null path takes the second branch.
                    String pictureUrl = !TextUtils.isEmpty(picture) && picture.startsWith("/")
                            ? CommonUtil.getImageBaseUrl() + picture
                            : CommonUtil.getImageBaseUrl() + "/" + picture;
                    GlideHelper.with(getContext()).load(pictureUrl)
                            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.menu_nopic)).into(picIv);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // The tag is read when the click happens, so the null tag on the "view
                        // all" card selects openDetail.
                        if (clickedView.getTag() == null) {
                            TjBanner.this.openDetail();
                        } else {
                            Intent intent = new Intent(TjBanner.this.getContext(), H5ContentActivity.class);
                            intent.putExtra("url",
                                    CommonUtil.getH5BaseUrl() + TjBanner.this.productUrlPath + "/" + clickedView.getTag());
                            TjBanner.this.getContext().startActivity(intent);
                            if (TjBanner.this.getContext() instanceof Activity) {
                                ((Activity) TjBanner.this.getContext())
                                        .overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }
                    }
                });
                this.productViews.add(view);
                this.contentLay.addView(view);
                // The loop ends after the "view all" card or the last product, so at most nine
                // cards are built: eight products and one "view all". The last card shows its
                // trailing padding, and the return ends setPromotion, since nothing follows the
                // loop.
                if (showsAllItem || i == products.size() - 1) {
                    if (this.productViews.size() > 0) {
                        this.productViews.get(this.productViews.size() - 1)
                                .findViewById(R.id.pager_item_tjproduct_padding).setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Runs from every constructor: it inflates getLayout() into this view and binds the header
     * views; contentLay stays empty until setPromotion fills it.
     */
    public void init() {
        LinearLayout.inflate(getContext(), getLayout(), this);
        titleTv = (TextView) findViewById(R.id.tjbanner_title);
        countdownLay = (LinearLayout) findViewById(R.id.tjbanner_countdown);
        countdownTimeTv = (TextView) findViewById(R.id.tjbanner_countdown_time);
        viewDetailTv = (TextView) findViewById(R.id.tjbanner_viewdetail);
        viewDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TjBanner.this.openDetail();
            }
        });
        contentLay = (LinearLayout) findViewById(R.id.tjbanner_content);
    }

    /**
     * Safe to call repeatedly; clearing the field makes a second call do nothing.
     */
    public void cancelCountDown() {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * Supplies the layout that init inflates into this view.
     */
    protected int getLayout() {
        return R.layout.tjbanner_layout;
    }
}
