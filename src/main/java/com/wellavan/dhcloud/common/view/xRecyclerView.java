/*
 * Wraps the RecyclerView from xrecyclerview_layout, between a header and a footer view, and adds
 * pull-to-refresh and load-more. A downward drag at the top of the list is intercepted and
 * measured in dp; releasing at 60 dp or more calls refresh. Scrolling down to the end of the list
 * calls loadMore. Both paths share the refreshing and loadingMore flags, so at most one request
 * runs at a time, and the owner must call the matching finish method before the next one can
 * start.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellavan.dhcloudksffbm.R;

/**
 * 纵向列表，带下拉刷新和上拉加载更多：列表在顶部时下拉超过 PULL_DISTANCE_DP 松手即刷新（显示顶部"正在刷新"），
 * 滚到底部时加载更多（显示底部"正在加载"）。刷新或加载进行中不再触发，直到 finishRefresh / finishLoadMore。
 */
public class xRecyclerView extends LinearLayout {
    private static final int PULL_DISTANCE_DP = 60;

    private RecyclerView recyclerView;
    private View refreshHeader;
    private View loadMoreFooter;
    private RefreshLoadListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean pulling;
    private final int touchSlop;

    public xRecyclerView(Context context) {
        this(context, null);
    }

    public xRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical so that the header, list and footer stack top to bottom.
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, R.layout.xrecyclerview_layout, this);
        refreshHeader = findViewById(R.id.xrecyclerview_header);
        loadMoreFooter = findViewById(R.id.xrecyclerview_footer);
        recyclerView = (RecyclerView) findViewById(R.id.xrecyclerview_list);
        // The layout manager is fixed here; setAdapter only swaps the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the end has been reached. The guard in loadMore stops repeats while a load
                // is running.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setListener(RefreshLoadListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        refreshHeader.setVisibility(GONE);
    }

    public void finishLoadMore() {
        loadingMore = false;
        loadMoreFooter.setVisibility(GONE);
    }

    private void refresh() {
        // Ignored while either request is in flight or when no listener is set; in the latter case
        // the flags stay false.
        if (refreshing || loadingMore || listener == null) {
            return;
        }
        refreshing = true;
        refreshHeader.setVisibility(VISIBLE);
        listener.onRefresh();
    }

    private void loadMore() {
        if (refreshing || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        loadMoreFooter.setVisibility(VISIBLE);
        listener.onLoadMore();
    }

    /** 列表已在顶部且手指向下拖动时接管触摸，作为下拉刷新 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over once the finger has moved down more than touch slop while the list is
                // at its top.
                if (event.getY() - downY > touchSlop && !recyclerView.canScrollVertically(-1)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            // When not pulling, the event gets normal LinearLayout handling.
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            // Converted to dp so the threshold does not depend on density: 180 px at density 3 is
            // exactly 60 dp, which is enough to refresh.
            float pullDistance = (event.getY() - downY) / getResources().getDisplayMetrics().density;
            // CANCEL ends the pull without refreshing.
            if (action == MotionEvent.ACTION_UP && pullDistance >= PULL_DISTANCE_DP) {
                refresh();
            }
        }
        // Moves are consumed while pulling. The header is not shown during the drag, only once
        // refresh starts.
        return true;
    }
}
