/*
 * Modal message dialog built on dialog_confirm. The constructor fills in the title and message
 * and, depending on type, shows either the two-button row or button3. It routes all three buttons
 * to onClick, which dismisses the dialog and then passes the clicked view to the listener. The
 * setters change text, alignment and button look after construction. confirmButtonId picks the
 * confirm button by type, so callers need not know which id is visible.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellavan.dhcloudksffbm.R;

/**
 * 提示对话框：标题、内容，以及一个按钮(button3)或两个按钮(button1 确定、button2 取消)。
 * 点击按钮时对话框关闭，并把被点击的按钮交给监听器(按 v.getId() 区分)。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /** 一个按钮：button3 */
    public static final int TYPE_ONE_BUTTON = 1;
    /** 两个按钮：button1(确定)、button2(取消) */
    public static final int TYPE_TWO_BUTTONS = 2;

    public interface ButtonClickListener {
        /**
         * Has a default body, so an implementation may leave it empty and simply ignore clicks.
         */
        default void onClick(View v) {
        }
    }

    private final int type;
    private final ButtonClickListener listener;
    private final TextView titleText;
    private final TextView messageText;

    public ConfirmDialog(Context context, String title, int type, ButtonClickListener listener) {
        // Short form that passes an empty message.
        this(context, title, "", type, listener);
    }

    public ConfirmDialog(Context context, String title, String message, int type, ButtonClickListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // Not cancelable, so the back key and outside taps do not close it; only a button does.
        setCancelable(false);

        titleText = (TextView) findViewById(R.id.confirm_title);
        messageText = (TextView) findViewById(R.id.confirm_message);
        titleText.setText(title);
        // An empty or null title hides the title view rather than leaving a blank line.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageText.setText(message);

        boolean twoButtons = type == TYPE_TWO_BUTTONS;
        findViewById(R.id.confirm_two_buttons).setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        // Any type other than TYPE_TWO_BUTTONS, not just TYPE_ONE_BUTTON, shows the single
        // button3.
        findViewById(R.id.button3).setVisibility(twoButtons ? View.GONE : View.VISIBLE);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        // All three buttons get the listener even though one side is hidden, because GONE views
        // receive no taps.
        findViewById(R.id.button3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so the listener never has to close it.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /** 内容较长时左对齐显示 */
    public void setLongContent(boolean longContent) {
        messageText.setGravity(longContent ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    /**
     * id must name a TextView in this layout; the cast fails for any other view type.
     */
    public void setButtonText(String text, int id) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setButtonColor(int color, int id) {
        ((TextView) findViewById(id)).setTextColor(color);
    }

    /** 确定按钮：一个按钮时是 button3，两个按钮时是 button1 */
    private int confirmButtonId() {
        return type == TYPE_TWO_BUTTONS ? R.id.button1 : R.id.button3;
    }

    public void setConfirmText(String text) {
        setButtonText(text, confirmButtonId());
    }

    public void setConfirmColor(int color) {
        setButtonColor(color, confirmButtonId());
    }

    public void setCancelText(String text) {
        setButtonText(text, R.id.button2);
    }
}
