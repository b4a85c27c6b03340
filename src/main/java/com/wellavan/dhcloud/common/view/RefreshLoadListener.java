/*
 * Callbacks that xRecyclerView uses to ask its owner to reload the list or to fetch the next page.
 */
package com.wellavan.dhcloud.common.view;

/**
 * xRecyclerView 的下拉刷新和上拉加载更多回调
 */
public interface RefreshLoadListener {
    void onRefresh();

    void onLoadMore();
}
