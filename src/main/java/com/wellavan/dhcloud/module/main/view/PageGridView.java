/*
 * Lays out items as a paged grid of four-item rows inside a ViewPager, with a row of dots beneath
 * when there is more than one page. setData splits the items into page views by pageSize and
 * builds each cell through the item's own setIcon, setCount and setItemView callbacks. It then
 * hands the pages to a PageAdapter. The pager's measure pass reads the shared pages list to size
 * itself to the tallest page, and page changes recolor the dots through selectDot. setColumnCount
 * must come before setData, since only setData uses pageSize and the inflater.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.module.main.adapter.PageAdapter;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的宫格菜单：每行 4 个，每页 setColumnCount 个(4 为一行，8 为两行)，左右滑动翻页，多页时下方显示页码圆点。
 */
public class PageGridView<T extends PageGridView.GridItem> extends LinearLayout {

    /** 宫格里的一项 */
    public interface GridItem {
        String getItemName();

        /** 角标 */
        void setCount(TextView countView);

        void setIcon(ImageView iconView);

        void setItemView(View itemView);
    }

    public interface OnItemClickListener {
        /** position 为在整个列表中的位置 */
        void onItemClick(int position);
    }

    private static final int ITEMS_PER_ROW = 4;

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * setData replaces this list rather than clearing it. The pager's onMeasure reads whichever
     * list is current.
     */
    private List<View> pages = new ArrayList<View>();
    private LayoutInflater inflater;
    /**
     * Items per page; the default is one row of four.
     */
    private int pageSize = ITEMS_PER_ROW;
    private OnItemClickListener onItemClickListener;

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        pager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 高度取最高的一页
                int height = 0;
                for (View page : pages) {
                    // Each page is measured with unspecified height to get its natural height.
                    // With no pages, the pager gets height 0.
                    page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, page.getMeasuredHeight());
                }
                // Passing the tallest height as EXACTLY keeps the pager at one fixed height, so a
                // shorter last page does not shrink it.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        int padding = dp(6);
        indicator.setPadding(0, 0, 0, padding);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /** 每页显示的项数：4 为一行，8 为两行 */
    public void setColumnCount(Context context, int count) {
        // Swaps in an inflater from the given context, which is used for item views built later.
        inflater = LayoutInflater.from(context);
        pageSize = count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(List<T> items) {
        pages = new ArrayList<View>();
        indicator.removeAllViews();
        LinearLayout page = null;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new page starts every pageSize items. With pageSize 8 and 10 items, indices 0 and
            // 8 start pages, giving two pages.
            if (i % pageSize == 0) {
                page = new LinearLayout(getContext());
                page.setOrientation(VERTICAL);
                pages.add(page);
            }
            // Rows start every four items by global index. In that example, page 0 gets rows at 0
            // and 4, and page 1 gets a row at 8.
            if (i % ITEMS_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(ITEMS_PER_ROW);
                page.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // The global index is bound into the click listener, so callbacks report the item's
            // position in the whole list, not within its page.
            row.addView(createItemView(row, items.get(i), i));
        }
        // A single page gets no dots, so selectDot then has nothing to color.
        if (pages.size() > 1) {
            for (int i = 0; i < pages.size(); i++) {
                View dot = new View(getContext());
                LayoutParams lp = new LayoutParams(dp(6), dp(6));
                lp.setMargins(dp(3), 0, dp(3), 0);
                indicator.addView(dot, lp);
            }
        }
        // 所有页都保留在 ViewPager 中，角标可以用 findViewWithTag 找到
        pager.setOffscreenPageLimit(Math.max(1, pages.size()));
        pager.setAdapter(new PageAdapter(pages));
        // Highlights the first dot for the new data set.
        selectDot(0);
        requestLayout();
    }

    private View createItemView(ViewGroup row, T item, final int position) {
        // Inflated against the row but not attached, so the layout's own params apply and the row
        // adds the view itself.
        View itemView = inflater.inflate(R.layout.item_page_grid, row, false);
        ((TextView) itemView.findViewById(R.id.page_grid_name)).setText(item.getItemName());
        item.setIcon((ImageView) itemView.findViewById(R.id.page_grid_icon));
        item.setCount((TextView) itemView.findViewById(R.id.page_grid_count));
        // The item is handed its icon, badge view and whole cell view to fill or keep.
        item.setItemView(itemView);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return itemView;
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The dot for the current page gets the first color and all others get the second. A
            // fresh oval drawable is made for every dot on each change.
            dot.setColor(i == position ? Color.parseColor("#EB464A") : Color.parseColor("#DDDDDD"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Rounds dp to the nearest pixel; for example, 6 dp at density 3 gives 18 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
