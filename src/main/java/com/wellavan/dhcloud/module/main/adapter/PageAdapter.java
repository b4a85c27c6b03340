/*
 * Pager adapter over a fixed list of ready-made views: each page is added to the container when it
 * is shown and removed when it is dropped, and the view itself serves as the page key.
 */
package com.wellavan.dhcloud.module.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ViewPager 适配器：固定的一组页面 View
 */
public class PageAdapter extends PagerAdapter {
    private List<View> pages;

    public PageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
