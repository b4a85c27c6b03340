/*
 * Re-exports layout resource ids from the app's generated R class of another package, so code here
 * refers to them without importing that R. Each constant holds the same value as its R.layout
 * entry.
 */
package cn.com.velnotor.bsintegpay;

import com.wellavan.dhcloudksffbm.R;

/**
 * Layout ids of the payment screens and dialogs, from the app's resource table.
 */
public final class LayoutRes {
    public static final int activity_want_to_pay = R.layout.activity_want_to_pay;
    public static final int choose_bank = R.layout.choose_bank;
    public static final int bank_item = R.layout.bank_item;
    public static final int input_password = R.layout.input_password;
    public static final int dialog_bind_bank = R.layout.dialog_bind_bank;
    public static final int progress_dialog = R.layout.progress_dialog;
    public static final int activity_alipay_sure = R.layout.activity_alipay_sure;
    public static final int activity_we_chat_sure = R.layout.activity_we_chat_sure;
}
