/*
 * A ViewFlipper that cycles through notice summaries. updateParams copies a list of Notice items
 * into params, then refreshViews rebuilds one inflated row per notice, each forwarding clicks to
 * the listener. Flipping runs only when there are at least two rows. Styling comes from
 * MarqueeViewStyle attributes read once in init. The notices list is only stored and returned;
 * rendering uses params.
 */
package com.wellavan.dhcloud.module.thirdpart.marqueeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wellavan.dhcloud.module.main.bean.NoticeItem.Notice;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {

    private List<? extends CharSequence> notices;
    /**
     * Owned list that setParams clears and refills, never replacing it with the caller's
     * reference. Later changes to the caller's list show only after another updateParams.
     */
    private List<Notice> params = new ArrayList<Notice>();


    /**
     * Milliseconds between flips; mvInterval overrides the 2000 default.
     */
    private int flipInterval = 2000;
    /**
     * Applied to the in and out animations only when mvAnimDuration is set; otherwise the
     * animation resources keep their own durations.
     */
    private int animDuration = 500;
    /**
     * Default 14; when mvTextSize is given, its pixel dimension is passed through
     * DisplayUtil.px2sp.
     */
    private int textSize = 14;
    private int textColor = Color.WHITE;
    private boolean hasCustomDuration = false;
    private OnItemClickListener itemClickListener;
    private Context context;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * The only constructor passes defStyle 0. The TypedArray is recycled after the last read and
     * must not be used afterwards.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        if (notices == null) {
            notices = new ArrayList<CharSequence>();
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyle, 0);
        flipInterval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        // Recorded separately because getInteger alone cannot tell an explicit value from the
        // fallback.
        hasCustomDuration = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        typedArray.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        if (typedArray.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            textSize = DisplayUtil.px2sp(context, textSize);
        }
        textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
        typedArray.getInt(R.styleable.MarqueeViewStyle_mvDirection, 0);
        typedArray.recycle();
        setFlipInterval(flipInterval);

    }

    /**
     * Order matters: params must be replaced before refreshViews rebuilds the children from it.
     */
    public void updateParams(List<Notice> params) {
        setParams(params);
        refreshViews();
    }

    /**
     * Returns false and leaves children and flipping untouched when params is empty. So refresh(),
     * which passes null, empties params but leaves the old rows on screen.
     */
    public boolean refreshViews() {
        if (params == null || params.size() == 0) {
            return false;
        }
        removeAllViews();
        setupAnimations();
        for (int i = 0; i < params.size(); i++) {
            final View itemView = createItemView(params.get(i), i);
            // Each listener keeps its own copy of the index; with three notices, tapping the
            // second row reports position 1.
            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, itemView);
                    }
                }
            });
            addView(itemView);
        }
        if (params.size() > 1) {
            // Stopping before starting restarts the flip timer on each rebuild. A single row is
            // only stopped, since there is nothing to flip to.
            stopFlipping();
            startFlipping();
        } else {
            stopFlipping();
        }
        return true;
    }


    private void setupAnimations() {
        // Cancels any running view animation before the new in and out animations are installed.
        clearAnimation();
        Animation in = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_in);
        if (hasCustomDuration) {
            in.setDuration(animDuration);
        }
        setInAnimation(in);

        Animation out = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out);
        if (hasCustomDuration) {
            out.setDuration(animDuration);
        }
        setOutAnimation(out);
    }

    public void refresh() {
        updateParams(null);
    }

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    public List<Notice> getParams() {
        return params;
    }

    /**
     * Children are added in list order, so this index matches the notice's index in params; it is
     * -1 when there is no child.
     */
    public int getPosition() {
        View view = getCurrentView();
        return indexOfChild(view);
    }

    public void setNotices(List<? extends CharSequence> notices) {
        this.notices = notices;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setParams(List<Notice> params) {
        this.params.clear();
        if (params != null) {
            this.params.addAll(params);
        }
    }

    /**
     * position is unused. The Notice is stored as the view's tag, so a listener can recover it
     * from the view passed to onItemClick.
     */
    private View createItemView(Notice notice, int position) {
        View view = View.inflate(context, R.layout.marquee_view_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.tv);
        textView.setText(notice.getSummary());
        view.setTag(notice);
        return view;
    }

    /**
     * position is the row's index in params at the time the rows were built.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

}
