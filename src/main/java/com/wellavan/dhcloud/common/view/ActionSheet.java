/*
 * Bottom popup menu built on PopupWindow. The constructor inflates the sheet and makes the cancel
 * button and outside taps dismiss it. It also installs the dismiss listener that decides between a
 * cancel and a selection. setItems fills the rows and sets itemSelected before calling the item
 * listener, so the later dismiss does not also report a cancel. Both setters return the sheet, so
 * calls can be chained.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellavan.dhcloudksffbm.R;

/**
 * 底部弹出的选项菜单：第一项拍照，第二项从相册选择，最下方取消。
 * 没选任何一项就关闭（取消按钮、点外部、返回键）时回调 CancelListener。
 */
public class ActionSheet extends PopupWindow {

    public interface CancelListener {
        void onCancel();
    }

    public interface ItemListener {
        void onTakePhoto();

        void onAlbum();
    }

    private final Activity activity;
    private final LinearLayout itemsLayout;
    private CancelListener cancelListener;
    private boolean itemSelected = false;

    public ActionSheet(Activity activity) {
        // The last argument makes the popup focusable, which lets the back key dismiss it.
        super(LayoutInflater.from(activity).inflate(R.layout.view_action_sheet, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // A non-null background is set together with setOutsideTouchable so that touches outside
        // the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        itemsLayout = (LinearLayout) getContentView().findViewById(R.id.action_sheet_items);
        getContentView().findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // itemSelected is never cleared, so once any row has been tapped, no later
                // dismissal of this sheet calls onCancel.
                if (!itemSelected && cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public ActionSheet setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /**
     * items[0] 调 onTakePhoto，items[1] 调 onAlbum
     */
    public ActionSheet setItems(String[] items, final ItemListener listener) {
        // Clearing first lets setItems be called again without duplicating rows.
        itemsLayout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_action_sheet, itemsLayout, false);
            item.setText(items[i]);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does not dismiss the sheet; the listener must call close() itself.
                    itemSelected = true;
                    // Only index 0 means take photo; every other index, including a third or later
                    // row, calls onAlbum.
                    if (index == 0) {
                        listener.onTakePhoto();
                    } else {
                        listener.onAlbum();
                    }
                }
            });
            itemsLayout.addView(item);
        }
        return this;
    }

    public void close() {
        dismiss();
    }
}
