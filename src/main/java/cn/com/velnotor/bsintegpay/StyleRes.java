/*
 * Re-exports two style resource ids from the app's R class for the payment package's dialogs.
 */
package cn.com.velnotor.bsintegpay;

import com.wellavan.dhcloudksffbm.R;

/**
 * Themes of the payment dialogs: Dialog for the bank list, the prompt and the SMS dialog,
 * loadingDialogStyle for the progress dialog.
 */
public final class StyleRes {
    public static final int Dialog = R.style.Dialog;
    public static final int loadingDialogStyle = R.style.loadingDialogStyle;
}
