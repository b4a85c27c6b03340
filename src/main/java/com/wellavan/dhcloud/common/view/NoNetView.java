/*
 * Shows a no-network / empty-data placeholder inflated from a layout that fills this LinearLayout.
 * Click listeners set on it are attached only to the reload text, not to the container.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.dhcloudksffbm.R;

public class NoNetView extends LinearLayout {

    public NoNetView(Context context) {
        super(context);
        initViews();
    }

    public NoNetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NoNetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private ImageView noNetImage;
    private TextView firstText;
    private TextView secondText;
    private TextView reloadText;

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.view_empty_data_new, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Adding the view with MATCH_PARENT in both directions makes the inflated content fill
        // this view.
        addView(view, params);
        noNetImage = (ImageView) view.findViewById(R.id.nnv_img_noNet);
        firstText = (TextView) view.findViewById(R.id.nnv_text_first);
        secondText = (TextView) view.findViewById(R.id.nnv_text_second);
        reloadText = (TextView) view.findViewById(R.id.nnv_text_reload);
    }

    /**
     * Sends the listener to reloadText. Every constructor calls initViews first, so reloadText is
     * already set when callers reach this.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        reloadText.setOnClickListener(l);
    }
}
