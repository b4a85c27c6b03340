/*
 * Shows a progress dialog in the loadingDialogStyle theme whose content is replaced by the
 * progress_dialog layout once it is created.
 */
package cn.com.velnotor.bsintegpay.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import cn.com.velnotor.bsintegpay.LayoutRes;
import cn.com.velnotor.bsintegpay.StyleRes;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context, StyleRes.loadingDialogStyle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.progress_dialog);				
	}
}
