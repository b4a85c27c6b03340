/*
 * Lets the user send the app's log to a log service after a confirmation. Confirming shows a
 * loading indicator and starts a thread that builds an UploadLogRequest from
 * CommonUtil.getLogName() and resultHandler, then hands it to RequestExecutor. resultHandler
 * reacts to messages whose what is 22, the type UploadLogRequest sets. It hides the loading
 * indicator and reuses the uploadDialog field for a one-button dialog that reports success or
 * failure.
 */
package com.wellavan.dhcloud.module.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.task.RequestExecutor;
import app.support.util.CommonUtil;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.mine.request.UploadLogRequest;
import com.wellavan.dhcloudksffbm.R;

public class UploadLogActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView uploadText;

	private ConfirmDialog uploadDialog;

	@Override
	public void readIntentData() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_uploadlog;
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.uploadlog_img_back);
		backButton.setOnClickListener(this);
		uploadText = (TextView) findViewById(R.id.uploadlog_text_upload);
		uploadText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.uploadlog_img_back:
			finish();
			break;
		case R.id.uploadlog_text_upload:
			showUploadConfirm();
			break;
		default:
			break;
		}
	}

	// 显示上传提醒
	private void showUploadConfirm() {
		uploadDialog = new ConfirmDialog(this, "",
				getString(R.string.upload_log_submit_hint),
				ConfirmDialog.TYPE_TWO_BUTTONS,
				new ConfirmDialog.ButtonClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button1:
							// The confirm dialog is dismissed before the upload starts so the
							// loading indicator is not left under it.
							uploadDialog.dismiss();
							uploadLog();
							break;
						case R.id.button2:
							uploadDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		uploadDialog.setConfirmText(getString(R.string.ok));
		uploadDialog
				.setCancelText(getString(R.string.cancel));
		uploadDialog.show();
	}

	// 上传日志
	private void uploadLog() {
		showLoading("");
		// The request is built and submitted off the main thread; Looper.prepare gives this thread
		// the looper that Android requires before a Handler can be created on it.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				String content = CommonUtil.getLogName();
				UploadLogRequest uploadRequest = new UploadLogRequest(
						resultHandler, content);
				RequestExecutor.getInstance().execute(uploadRequest);
			};
		}.start();
	}

	// 处理上传结果
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other what value are ignored, and the loading indicator stays up
			// for them.
			if (msg.what == 22) {
				hideLoading();
				// Assigning to uploadDialog lets the button3 listener below dismiss this result
				// dialog rather than the earlier confirmation.
				uploadDialog = new ConfirmDialog(UploadLogActivity.this, "",
						UploadLogActivity.this.getString(R.string.res_msg_tip),
						ConfirmDialog.TYPE_ONE_BUTTON,
						new ConfirmDialog.ButtonClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.button3:
									uploadDialog.dismiss();
									break;
								default:
									break;
								}
							}
						});

				// "1" is the value UploadLogRequest.getResult yields on success; null or any other
				// value shows the failure text.
				if ("1".equals(msg.obj)) {
					uploadDialog.setMessage(UploadLogActivity.this
							.getString(R.string.upload_log_suc));
				} else {
					uploadDialog.setMessage(UploadLogActivity.this
							.getString(R.string.upload_log_fail));
				}
				uploadDialog.show();
			}
		}
	};
}
