/*
 * Pull-to-refresh container that moves its own scroll position rather than its children: the
 * header is laid out above the top edge, and a negative scrollY reveals it. onInterceptTouchEvent
 * takes over a downward drag only when the content is at its top and no refresh is running.
 * onTouchEvent then follows the finger at half speed. On release it either settles at header
 * height and calls onRefresh, or slides back. refreshing stays true until finishRefresh, which
 * blocks new pulls.
 */
package com.wellavan.dhcloud.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新容器。第一个子 View 是刷新头，排在顶部之上看不见；第二个子 View 是内容(ScrollView)，占满整个容器。
 * 内容已在顶部时继续下拉，头部随手指(一半距离)露出；松手时露出超过头部高度就停在头部高度并回调
 * OnRefreshListener.onRefresh()，直到 finishRefresh() 收回，否则直接收回。
 */
public class PullScrollView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View header;
    private View content;
    // 头部里的第一个 TextView，下拉时显示提示
    private TextView headerText;
    private int headerHeight;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;
    private final int touchSlop;
    private ValueAnimator animator;
    private OnRefreshListener onRefreshListener;

    public PullScrollView(Context context) {
        this(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's minimum travel before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * 刷新结束，收回头部
     */
    public void finishRefresh() {
        refreshing = false;
        smoothScrollTo(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the layout must list the header first and the content
        // second.
        header = getChildAt(0);
        content = getChildAt(1);
        headerText = findTextView(header);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The header is measured with no height limit, so it takes its natural height; the content
        // gets exactly the container's size.
        measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        headerHeight = header.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 头部在 [-headerHeight, 0]，向下拉时 scrollY 变为负值把它露出来
        header.layout(0, -headerHeight, r - l, 0);
        content.layout(0, 0, r - l, content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Needs a downward move beyond touch slop, content that cannot scroll up any
                // further (-1 means toward the top), and no refresh running. Taps and upward moves
                // stay with the content.
                if (!refreshing && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                // UP and CANCEL end any pull before it can start.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half of the finger's travel, never negative: a 300 px drag reveals 150 px of
                // header, and moving back above the starting point keeps the reveal at 0.
                int offset = Math.max(0, (int) ((ev.getY() - downY) / 2));
                scrollTo(0, -offset);
                if (headerText != null) {
                    // The hint switches once the reveal reaches the header's height.
                    headerText.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A header of height 0 never triggers a refresh. For example, with a 120 px
                // header, releasing at a 130 px reveal settles at 120 and refreshes, while
                // releasing at 100 px slides back to 0.
                if (headerHeight > 0 && -getScrollY() >= headerHeight) {
                    refreshing = true;
                    smoothScrollTo(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    smoothScrollTo(0);
                }
                break;
            default:
                break;
        }
        // Always consumed, so the drag stays with this view until release.
        return true;
    }

    /**
     * 平滑滚到头部露出 offset 像素的位置
     */
    private void smoothScrollTo(int offset) {
        // Cancelling the running animation keeps two animators from fighting over scrollY, for
        // example when finishRefresh arrives during the settle.
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current scrollY to -offset over 300 ms; an offset of 0 hides the
        // header completely.
        animator = ValueAnimator.ofInt(getScrollY(), -offset);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
