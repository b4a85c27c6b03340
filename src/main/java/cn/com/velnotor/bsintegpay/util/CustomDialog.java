/*
 * Builds a two-button confirm dialog from the dialog_bind_bank layout. Builder collects a text and
 * a listener for each button. create inflates the layout, labels or hides each button, and wires
 * taps on the button containers to the listeners. Setters return the builder so calls can chain,
 * and create reads their values at the time it runs, so it must come last.
 */
package cn.com.velnotor.bsintegpay.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.velnotor.bsintegpay.LayoutRes;
import cn.com.velnotor.bsintegpay.StyleRes;
import cn.com.velnotor.bsintegpay.ViewIds;

/**
 * 通用询问框架
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String positiveText;
        private OnClickListener positiveListener;
        private String negativeText;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog and view tree; nothing here shows the dialog.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, StyleRes.Dialog);
            View layout = inflater.inflate(LayoutRes.dialog_bind_bank, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the confirm button
            if (positiveText != null) {
                ((TextView) layout.findViewById(ViewIds.t_positiveButton)).setText(positiveText);
                // With text but no listener, the button is shown but this code attaches no tap
                // handler to it.
                if (positiveListener != null) {
                    ((RelativeLayout) layout.findViewById(ViewIds.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets the dialog and BUTTON_POSITIVE. Nothing
                                    // here dismisses the dialog, so the listener must do that if
                                    // the dialog should close.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // A null text hides the whole button container, whatever listener was set.
                layout.findViewById(ViewIds.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((TextView) layout.findViewById(ViewIds.t_negativeButton)).setText(negativeText);

                if (negativeListener != null) {
                    ((RelativeLayout) layout.findViewById(ViewIds.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Same as the positive button, with BUTTON_NEGATIVE.
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(ViewIds.negativeButton).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
