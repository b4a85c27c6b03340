/*
 * Builds a horizontal bar of equal-width tabs, each with an icon above a title. setTabData copies
 * the entries and rebuilds the child views. Every style setter and setCurrentTab only stores its
 * value and reruns updateTabStyles. That method walks the built tabs and sets the icon resource,
 * icon size, text size and text color by comparing each index with currentTab. Taps go from each
 * tab's listener through setCurrentTab and then out to the OnTabSelectListener.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.bean.CustomTabEntity;
import com.wellavan.dhcloud.module.main.bean.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 底部标签栏：每个标签平分宽度，图标在上、标题在下；选中的标签显示选中图标和选中文字颜色。
 * 点击未选中的标签回调 onTabSelect，点击当前标签回调 onTabReselect。
 */
public class CommonTabLayout extends LinearLayout {

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
    /**
     * Index of the selected tab. setTabData does not reset it, and a value outside the tab range
     * leaves every tab unselected.
     */
    private int currentTab = 0;
    private int textSelectColor = 0xffffffff;
    private int textUnselectColor = 0xaaffffff;
    /** 标题字号(sp) */
    private float textsize = 13;
    /** 图标宽高(dp)，0 为图片原大小 */
    private float iconWidth = 0;
    private float iconHeight = 0;
    private OnTabSelectListener onTabSelectListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        this.tabEntities.clear();
        // Entries are copied into the layout's own list, so later changes to the caller's list
        // only show after another setTabData call.
        this.tabEntities.addAll(tabEntities);
        buildTabs();
    }

    /** 按标签数据重建各个标签 */
    private void buildTabs() {
        // Old tabs are dropped first. The icon must stay child 0 and the title child 1, because
        // updateTabStyles reads them by index.
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(tabEntities.get(i).getTabTitle());
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new selection is styled before onTabSelect fires. Tapping the current
                    // tab only reports a reselect and restyles nothing.
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (onTabSelectListener != null) {
                            onTabSelectListener.onTabSelect(position);
                        }
                    } else if (onTabSelectListener != null) {
                        onTabSelectListener.onTabReselect(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar; for example, 4
            // tabs on a 1080 px bar get 270 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Styles are applied right away, so values set before setTabData still take effect on the
        // new tabs.
        updateTabStyles();
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabStyles();
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabStyles();
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        updateTabStyles();
    }

    public void setTextsize(float textsize) {
        this.textsize = textsize;
        updateTabStyles();
    }

    public void setIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
        updateTabStyles();
    }

    public void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /**
     * Every tab is restyled on each call. With no tabs built the loop does nothing, so setters
     * called early only store their values.
     */
    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == currentTab;
            ImageView icon = (ImageView) tab.getChildAt(0);
            CustomTabEntity entity = tabEntities.get(i);
            icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            // A positive icon size is converted from dp. Zero or less keeps the image's own size
            // through WRAP_CONTENT.
            icon.setLayoutParams(new LayoutParams(
                    iconWidth > 0 ? dp2px(iconWidth) : LayoutParams.WRAP_CONTENT,
                    iconHeight > 0 ? dp2px(iconHeight) : LayoutParams.WRAP_CONTENT));
            icon.setSelected(selected);
            TextView title = (TextView) tab.getChildAt(1);
            // The stored size is always read as sp, never as pixels.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            title.setSelected(selected);
        }
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel; for example, 25 dp at density 1.5 gives 37.5 + 0.5 = 38 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
