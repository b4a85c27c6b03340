/*
 * Image carousel: a ViewPager fed by an inner adapter that reads the items list and asks the
 * ItemViewProvider for each page, with a row of dots along the bottom edge. setItem copies the
 * urls, then rebuilds the pages and the dots. The page-change listener keeps the dots in step. It
 * also reposts scrollTask whenever paging comes to rest, which is how a drag pauses auto scroll
 * and releasing resumes it. Auto scroll runs only while scrolling is true and there is more than
 * one item.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 翻页，底部圆点标出当前页。每页的 View 由 ItemViewProvider 按地址生成，点击一页回调
 * ItemClickListener。setAutoScroll(true) 时 startAutoScroll() 每隔 3 秒翻到下一页，最后一页之后回到第一页；
 * 手指拖动时暂停，松手后接着翻。
 */
public class Banner extends FrameLayout {

    public interface ItemViewProvider {
        View createView(ViewGroup parent, String url, int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private static final long AUTO_SCROLL_INTERVAL = 3000L;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final BannerAdapter adapter = new BannerAdapter();
    private List<String> items = new ArrayList<String>();
    private ItemViewProvider viewProvider;
    private ItemClickListener itemClickListener;
    /**
     * This flag only permits auto scroll; startAutoScroll must still be called for the timer to
     * begin.
     */
    private boolean autoScroll = true;
    // startAutoScroll 之后、stopAutoScroll 之前为 true
    private boolean scrolling = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Rechecked on every tick because stopAutoScroll or a shorter list may have arrived
            // since the task was posted.
            if (scrolling && items.size() > 1) {
                // Wraps with a modulo: with 4 items, page 3 goes to (3+1)%4 = 0, and the jump back
                // to the first page is animated too.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                // The task reposts itself, which forms the 3-second loop until scrolling turns
                // false.
                postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every state change cancels the pending tick, so a drag stops the timer.
                // Returning to idle restarts a full 3-second wait, and the task's own animated
                // page change settles here too, so the interval counts from when the page comes to
                // rest.
                removeCallbacks(scrollTask);
                if (state == ViewPager.SCROLL_STATE_IDLE && scrolling) {
                    postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
                }
            }
        });
    }

    public void setBannerViewProvider(ItemViewProvider provider) {
        viewProvider = provider;
        // 已生成的页按新的 provider 重建
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItem(List<String> urls) {
        // Copied so that later changes to the caller's list cannot reach the adapter without a
        // notifyDataSetChanged call.
        items = new ArrayList<String>(urls);
        adapter.notifyDataSetChanged();
        indicator.removeAllViews();
        // A single item gets no dots, and selectDot then has no children to colour.
        if (items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(6), dp(6));
                dotLp.setMargins(dp(3), 0, dp(3), 0);
                indicator.addView(dot, dotLp);
            }
        }
        // Colours the dot for whichever page the pager now shows.
        selectDot(pager.getCurrentItem());
    }

    public void setCurrent(int position) {
        pager.setCurrentItem(position, false);
        selectDot(position);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (!autoScroll) {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        removeCallbacks(scrollTask);
        // Worked out fresh on each call: with autoScroll true but only one item, scrolling stays
        // false and nothing is posted.
        scrolling = autoScroll && items.size() > 1;
        if (scrolling) {
            postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    public void stopAutoScroll() {
        scrolling = false;
        removeCallbacks(scrollTask);
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // A new drawable is made for every dot on each call: opaque white marks the current
            // page, and white at alpha 0x80 marks the rest.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(drawable);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5, which truncates to
        // 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 数据或 provider 变了就重建每一页
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Without a provider, each page is an empty View, so the page count still matches the
            // items.
            View view = viewProvider != null
                    ? viewProvider.createView(container, items.get(position), position)
                    : new View(container.getContext());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is captured per page. Because getItemPosition forces every page
                        // to be rebuilt, it stays in step with the items list.
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
