/*
 * Handles a 401 reply at construction time rather than when the exception is caught. It reads code
 * and message from the JSON body. Then, if an activity is on top, it shows a one-button dialog on
 * the UI thread whose button dismisses it and logs the user out. A dialog is skipped when another
 * 401 came within 5 s or one is already showing.
 */
package app.net.task;

import android.app.Activity;
import android.view.View;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloudksffbm.R;

import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import org.json.JSONObject;

public class UnauthorizedException extends Exception {

	/**
	 * Stays null when the body has no "message" and is then used as the dialog text.
	 */
	private String errorMessage;

	public UnauthorizedException(String responseBody) {
		super();
		try {
			String code = "";
			// A non-JSON body throws here and is caught at the end, so no dialog is shown and
			// lastUnauthorizedTime is left as it was.
			JSONObject obj = new JSONObject(responseBody);
			if (obj.has("code")) {
				code = obj.getString("code");
			}
			if (obj.has("message")) {
				errorMessage = obj.getString("message");
			}
			// With no top activity nothing is shown and the timestamp is not touched.
			final Activity currentActivity = ActivityStack.getInstance().getTopActivity();
			if (currentActivity != null) {
				// Every construction resets lastUnauthorizedTime, whether or not a dialog is shown. So a 401
				// arriving 4000 ms after the last one is ignored, and 401s every 3 s keep the
				// dialog suppressed.
				if (System.currentTimeMillis() - DHApplication.lastUnauthorizedTime < 5 * 1000) {
					DHApplication.lastUnauthorizedTime = System.currentTimeMillis();
					return;
				} else {
					DHApplication.lastUnauthorizedTime = System.currentTimeMillis();
					
					// 登录提示框已在显示，不再重复弹出
					if (CommonUtil.loginDialog != null &&CommonUtil.loginDialog.isShowing()) {
						return;
					}
					
					// Logs the server code and message only when a dialog is about to be shown.
					FileLogger.logToken("token 401 code|message " + code + "|" + errorMessage);
					
					// The constructor runs on a worker thread, so the dialog is built and shown on
					// the activity's UI thread.
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CommonUtil.loginDialog = new ConfirmDialog(currentActivity, currentActivity.getString(R.string.res_msg_tip),
									errorMessage, ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {

										@Override
										public void onClick(View view) {
											switch (view.getId()) {
											// Only button3 reacts: it dismisses the dialog and
											// clears the shared reference so a later 401 can show
											// a new one, then logs out.
											case R.id.button3:
												CommonUtil.loginDialog.dismiss();
												CommonUtil.loginDialog = null;
												CommonUtil.logout();
												break;
											}
										}
									});
							// If the user cancels with back, loginDialog stays set but is no
							// longer showing, so the isShowing check lets a later 401 replace it.
							CommonUtil.loginDialog.setCancelable(true);
							CommonUtil.loginDialog.show();
						}
					});
				}
			}
		} catch (Exception e) {
			// Any failure is swallowed; the exception is still created and thrown by the caller,
			// carrying no message.
			e.printStackTrace();
		}
	}
}
