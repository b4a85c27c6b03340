package com.wellavan.dhcloud.module.main.bean;

/**
 * 当对新的栏目(亦是ViewPager的新页)选中时的回调
 * Callback when a new tab (ViewPager's new page) is selected
 */
public interface OnTabSelectListener {
    /**
     * 当Tab被选中时回调该方法
     * Callback when tab selected
     */
    void onTabSelect(int position);

    /**
     * 当Tab被选中，有切换到时触发
     * Callback when tab reselected,when switch to this tab
     */
    void onTabReselect(int position);
}
