/*
 * Shows the settings screen and routes each tapped row to its own page or action. The rows can
 * open the phone-change screen, open the log-upload screen, or load a password-reset or account
 * page in the H5 web container. Clearing the cache takes two dialogs: one to confirm, then the
 * deletion of WebView databases, cache directories, cookies, web storage and the app's own cache
 * and log directories, then a success dialog. Pressing the button on the success dialog restarts
 * the app through ActivityStack.
 */
package com.wellavan.dhcloud.module.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.support.util.CommonUtil;
import app.support.util.FileUtils;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloudksffbm.R;

import java.io.File;

public class SettingListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backButton;
	private RelativeLayout modifyPhoneLayout;
	private RelativeLayout modifyPwdLayout;
	private RelativeLayout cancelAccountLayout;
	private RelativeLayout uploadLogLayout;
	private RelativeLayout clearCacheLayout;

	/**
	 * A new dialog is assigned here on each clear-cache tap, and the listener reads this field, so
	 * it always dismisses the most recently shown dialog.
	 */
	private ConfirmDialog clearCacheDialog;
	private ConfirmDialog clearOkDialog;

	@Override
	public void readIntentData() {
	}

	@Override
	public int getLayoutId() {
		// The layout must contain all six ids looked up in initViews; a missing one makes
		// findViewById return null and the following setOnClickListener throw.
		return R.layout.activity_settinglist;
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.setting_img_back);
		backButton.setOnClickListener(this);
		modifyPhoneLayout = (RelativeLayout) findViewById(R.id.setting_rlay_modifyphone);
		modifyPhoneLayout.setOnClickListener(this);
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.setting_rlay_modifypwd);
		modifyPwdLayout.setOnClickListener(this);
		cancelAccountLayout = (RelativeLayout) findViewById(R.id.setting_rlay_cancelaccount);
		cancelAccountLayout.setOnClickListener(this);
		uploadLogLayout = (RelativeLayout) findViewById(R.id.setting_rlay_uploadlog);
		uploadLogLayout.setOnClickListener(this);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_rlay_clearcache);
		clearCacheLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Every view registered in initViews shares this listener, so the clicked view's id
		// decides the action; unknown ids fall through to default and do nothing.
		switch (view.getId()) {
		case R.id.setting_img_back:
			finish();
			break;
		case R.id.setting_rlay_modifyphone:
			startActivity(new Intent(this, ModifyPhoneActivity.class));
			// overridePendingTransition is called right after startActivity so the slide animation
			// applies to that transition.
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.setting_rlay_modifypwd:
			intent = new Intent(this, H5ContentActivity.class);
			// For user id 42 the extra becomes
			// "<serverUrl>/h5fw/#/_react_/loginReset/42?isFromApp=1"; H5ContentActivity reads it
			// under the key "url".
			intent.putExtra("url", CommonUtil.getServerUrl()
					+ "/h5fw/#/_react_/loginReset/" + CommonUtil.getUserId()+"?isFromApp=1");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.setting_rlay_cancelaccount:
			intent = new Intent(this, H5ContentActivity.class);
			// Same URL shape as the password row, with the resetAccount route in place of
			// loginReset.
			intent.putExtra("url", CommonUtil.getServerUrl()
					+ "/h5fw/#/_react_/resetAccount/" + CommonUtil.getUserId()+"?isFromApp=1");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.setting_rlay_uploadlog:
			startActivity(new Intent(this, UploadLogActivity.class));
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.setting_rlay_clearcache:
			showClearCacheDialog();
			break;
		default:
			break;
		}
	}

	// 显示清除缓存dialog
	private void showClearCacheDialog() {
		// Empty title; button1 (confirm) runs the whole deletion before dismissing, and button2
		// (cancel) only dismisses.
		clearCacheDialog = new ConfirmDialog(this, "",
				getString(R.string.clear_cache_hint),
				ConfirmDialog.TYPE_TWO_BUTTONS,
				new ConfirmDialog.ButtonClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button1:
							clearWebData();
							clearCacheDialog.dismiss();
							break;
						case R.id.button2:
							clearCacheDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		clearCacheDialog.setConfirmText(getString(R.string.ok));
		clearCacheDialog
				.setCancelText(getString(R.string.cancel));
		clearCacheDialog.show();
	}

	/**
	 * 删除WebView缓存 数据
	 */
	private void clearWebData() {

		try {
			// deleteDatabase returns false rather than failing when the database is absent; the
			// catch keeps any other error from stopping the remaining deletions.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
		System.out.println("appCacheDir path=" + appCacheDir.getAbsolutePath());

		// Three WebView locations are cleared: webcache under the files dir, webviewCache under
		// the cache dir, and the app_webview dir from getDir.
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		System.out.println("webviewCacheDir path="
				+ webviewCacheDir.getAbsolutePath());

		//删除webview 缓存目录
		File webviewDir = getDir("webview",Context.MODE_PRIVATE); 
		System.out.println("app_webviewDir path="
				+ webviewDir.getAbsolutePath());
		
		if (webviewCacheDir.exists()) {
			FileUtils.deleteRecursively(webviewCacheDir);
		}
		// 删除webview 缓存目录
		if (appCacheDir.exists()) {
			FileUtils.deleteRecursively(appCacheDir);
		}

		if (webviewDir.exists()) {
			FileUtils.deleteRecursively(webviewDir);
		}
		
		//删除cookie
		CookieManager cookieManager = CookieManager.getInstance();
		// A null callback means removal runs without this code waiting for or checking its result.
		cookieManager.removeAllCookies(null);

		// 删除原来的缓存目录
		File cacheDir = new File(AppDirs.autoCacheDir);
		if (cacheDir.exists()) {
			FileUtils.deleteRecursively(cacheDir);
		}

		// 删除原来所有的log日志文件
		File logDir = new File(AppDirs.logDir);
		if (logDir.exists()) {
			FileUtils.deleteRecursively(logDir);
		}

		// Clears data stored through the web storage APIs, separate from the cookies and files
		// removed above.
		WebStorage.getInstance().deleteAllData();

		// 显示清除缓存成功提示
		clearOkDialog = new ConfirmDialog(this, "",
				getString(R.string.clear_ok), ConfirmDialog.TYPE_ONE_BUTTON,
				new ConfirmDialog.ButtonClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// button3 is the only button of a one-button dialog. The restart waits for
						// this press, so the success message is seen first.
						case R.id.button3:
							clearOkDialog.dismiss();
							ActivityStack.getInstance().restartApp(
									SettingListActivity.this, false);
							break;
						default:
							break;
						}
					}
				});
		clearOkDialog.show();
	}

}
