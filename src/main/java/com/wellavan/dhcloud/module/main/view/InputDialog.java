/*
 * A bottom-anchored dialog with one text field that passes trimmed, non-empty text to
 * OnSendListener. The keyboard's send action and the send button both go through send(). send()
 * passes the text with onlyCart false, clears the field and dismisses the dialog. dismiss always
 * hides the soft keyboard before closing.
 */
package com.wellavan.dhcloud.module.main.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellavan.dhcloudksffbm.R;

/**
 * 直播间底部文本消息输入框：点"发送"或键盘发送键时把非空文本交给 OnSendListener，清空输入并关闭。
 */
public class InputDialog extends Dialog {
    public EditText inputEdit;
    private OnSendListener onSendListener;

    public interface OnSendListener {
        /** onlyCart：本对话框没有只发购物车消息的选项，总为 false */
        void onSend(String message, boolean onlyCart);
    }

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_input);
        getWindow().setGravity(Gravity.BOTTOM);
        inputEdit = (EditText) findViewById(R.id.et_input_message);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is consumed. Returning false leaves every other action to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    private void send() {
        String message = inputEdit.getText().toString().trim();
        // Blank or whitespace-only input is ignored, and the dialog stays open.
        if (message.length() == 0) {
            return;
        }
        if (onSendListener != null) {
            onSendListener.onSend(message, false);
        }
        // The field is cleared even when no listener is set, so the text is dropped in that case.
        inputEdit.setText("");
        dismiss();
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the field's window token while the dialog window still exists.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        super.dismiss();
    }
}
