/*
 * Shows up to three live-stream cards from a ZbIndexInfo list, each opening its stream through
 * LiveNavigator, plus a "view more" link to ZhiboMarketActivity. init inflates the layout and
 * binds the three fixed card slots and their views. setItem then fills the slots in list order
 * through bindItem, which sets each card's cover, status and click target. Cards are hidden with
 * INVISIBLE rather than GONE, so empty slots keep their place in the row.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.ZhiboMarketActivity;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;
import com.wellavan.dhcloud.module.main.util.LiveNavigator;
import com.wellavan.dhcloudksffbm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZbBanner extends LinearLayout {
    private TextView viewMoreTv;
    private TextView time1Tv;
    private TextView count1Tv;
    private TextView time2Tv;
    private TextView count2Tv;
    private TextView time3Tv;
    private TextView count3Tv;
    private View card1;
    private View card2;
    private View card3;
    private ImageView arrowIv;
    private ImageView cover1Iv;
    private ImageView state1Iv;
    private ImageView cover2Iv;
    private ImageView state2Iv;
    private ImageView cover3Iv;
    private ImageView state3Iv;

    public ZbBanner(Context context) {
        this(context, null);
    }

    public ZbBanner(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public ZbBanner(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    /**
     * Opens the market screen, with the slide animation only when the Context is an Activity.
     */
    private void openZhiboMarket() {
        Intent intent = new Intent(getContext(), ZhiboMarketActivity.class);
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * A null info changes nothing, but getList() must not be null. All three cards are hidden
     * first, then the first min(size, 3) items are bound; with two items, cards 1 and 2 show and
     * card 3 stays invisible, and items past the third are never shown.
     */
    public void setItem(HttpGetZbIndexListResponse.ZbIndexInfo info) {
        if (info != null) {
            int size = info.getList().size();
            card1.setVisibility(View.INVISIBLE);
            card2.setVisibility(View.INVISIBLE);
            card3.setVisibility(View.INVISIBLE);
            if (size >= 1) {
                card1.setVisibility(View.VISIBLE);
                bindItem((ZhiboItem) info.getList().get(0), card1, cover1Iv, state1Iv, time1Tv, count1Tv);
            }
            if (size >= 2) {
                card2.setVisibility(View.VISIBLE);
                bindItem((ZhiboItem) info.getList().get(1), card2, cover2Iv, state2Iv, time2Tv, count2Tv);
            }
            if (size >= 3) {
                card3.setVisibility(View.VISIBLE);
                bindItem((ZhiboItem) info.getList().get(2), card3, cover3Iv, state3Iv, time3Tv, count3Tv);
            }
        }
    }

    /**
     * Runs from every constructor; each card slot is bound to its own cover, state, time and count
     * views, and the slot's index picks its list item in setItem.
     */
    public void init() {
        LinearLayout.inflate(getContext(), getLayout(), this);
        arrowIv = (ImageView) findViewById(R.id.zbbanner_ivarrow);
        viewMoreTv = (TextView) findViewById(R.id.zbbanner_viewmore);
        viewMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZbBanner.this.openZhiboMarket();
            }
        });
        card1 = findViewById(R.id.zbbanner_cv1);
        cover1Iv = (ImageView) findViewById(R.id.zbbanner_iv1_cover);
        state1Iv = (ImageView) findViewById(R.id.zbbanner_iv1_state);
        time1Tv = (TextView) findViewById(R.id.zbbanner_tv1_time);
        count1Tv = (TextView) findViewById(R.id.zbbanner_tv1_count);
        card2 = findViewById(R.id.zbbanner_cv2);
        cover2Iv = (ImageView) findViewById(R.id.zbbanner_iv2_cover);
        state2Iv = (ImageView) findViewById(R.id.zbbanner_iv2_state);
        time2Tv = (TextView) findViewById(R.id.zbbanner_tv2_time);
        count2Tv = (TextView) findViewById(R.id.zbbanner_tv2_count);
        card3 = findViewById(R.id.zbbanner_cv3);
        cover3Iv = (ImageView) findViewById(R.id.zbbanner_iv3_cover);
        state3Iv = (ImageView) findViewById(R.id.zbbanner_iv3_state);
        time3Tv = (TextView) findViewById(R.id.zbbanner_tv3_time);
        count3Tv = (TextView) findViewById(R.id.zbbanner_tv3_count);
    }

    /**
     * Each call sets a new click listener, so a card always opens the item it was last bound to;
     * that item is captured by the listener.
     */
    private void bindItem(ZhiboItem item, View card, ImageView coverIv, ImageView stateIv, TextView timeTv,
            TextView countTv) {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveNavigator.openLive(ZbBanner.this.getContext(), item);
            }
        });
        GlideHelper.with(getContext()).load(item.cover_picture)
                .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.banner_default)).into(coverIv);
        // "1": live now, "0": scheduled
        if ("1".equals(item.live_status)) {
            stateIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.GONE);
            countTv.setVisibility(View.VISIBLE);
            // A live card shows the state icon and the viewer count, placed into the zhibo_persons
            // format string.
            countTv.setText(String.format(getContext().getString(R.string.zhibo_persons), item.watch_num));
        } else if ("0".equals(item.live_status)) {
            stateIv.setVisibility(View.GONE);
            timeTv.setVisibility(View.VISIBLE);
            countTv.setVisibility(View.GONE);
            try {
                // reserve_time is parsed as "yyyy-MM-dd HH:mm" and shown as "MM-dd HH:mm"; if
                // parsing fails, the time view keeps whatever text it had before.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.reserve_time);
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                timeTv.setText(String.format(getContext().getString(R.string.zhibo_starttime), format.format(date)));
            } catch (Exception e) {}
        } else {
            // Any other status, null included, hides the card again even though setItem had just
            // made it visible.
            card.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Supplies the layout that init inflates into this view.
     */
    protected int getLayout() {
        return R.layout.zbbanner_layout;
    }
}
