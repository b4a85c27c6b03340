/*
 * Shows the about screen: app name and version, a comparison of the installed version with the
 * latest one CommonUtil reports, links to the agreement and privacy pages, and call popups for two
 * phone numbers. Tapping the version row runs checkUpdate, which opens a confirm dialog. Accepting
 * starts downloadTask on a new thread. That thread streams the upgrade file into the external
 * cache, sends percent progress to updateHandler and always ends in installApkIfComplete. initData
 * must create updateHandler before any download starts, because the download thread sends every
 * progress message to it.
 */
package com.wellavan.dhcloud.module.mine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.task.HttpRequests;
import app.support.util.AboutNavigator;
import app.support.util.PhoneUtil;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloudksffbm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    private TextView versionText;

    private RelativeLayout versionCheckLayout;

    private TextView versionValueText;

    private TextView isNewText;

    private RelativeLayout serviceAgreementLayout;

    private RelativeLayout privacyLayout;

    private RelativeLayout salesHotLineLayout;

    private RelativeLayout technicalSupportLayout;
    /**
     * Holds the popup most recently created by showCallPopup; each call replaces it, and the
     * popup's buttons dismiss whatever this field then refers to.
     */
    private PopupWindow popupWindow = null;

    private ConfirmDialog upgradeDialog;

    /**
     * Time of the last version-row tap in milliseconds. It is updated even when a tap is ignored,
     * so checkUpdate only proceeds after a full 2000 ms pause between taps.
     */
    private long lastClickTime;

    private UpdateHandler updateHandler;

    /**
     * Counts logo taps; the tenth tap shows the version code and resets the count to zero, so the
     * toast comes back every ten taps.
     */
    private int logoClickCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void initViews() {

        ImageView logoImg = (ImageView) this.findViewById(R.id.aboutUs_img_logo);
        logoImg.setOnClickListener(this);

        ImageView backImg = (ImageView) this.findViewById(R.id.aboutUs_img_back);
        backImg.setOnClickListener(this);

        versionText = (TextView) this.findViewById(R.id.aboutUs_text_version);
        // For a version name of 1.2.3 this shows the app name, three spaces and then V1.2.3.
        versionText.setText(getString(R.string.app_name_cn) + "   V" + CommonUtil.getVersionName());


        versionCheckLayout = (RelativeLayout) this.findViewById(R.id.aboutUs_rl_versionCheck);
        versionCheckLayout.setOnClickListener(this);

        versionValueText = (TextView) this.findViewById(R.id.aboutUs_text_versionValue);
        isNewText = (TextView) this.findViewById(R.id.aboutUs_text_isNew);

        serviceAgreementLayout = (RelativeLayout) this.findViewById(R.id.aboutUs_rl_serviceAgreement);
        serviceAgreementLayout.setOnClickListener(this);

        privacyLayout = (RelativeLayout) this.findViewById(R.id.aboutUs_rl_privacy);
        privacyLayout.setOnClickListener(this);

        salesHotLineLayout = (RelativeLayout) this.findViewById(R.id.aboutUs_rl_salesHotLine);
        salesHotLineLayout.setOnClickListener(this);

        technicalSupportLayout = (RelativeLayout) this.findViewById(R.id.aboutUs_rl_technicalSupport);
        technicalSupportLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutUs_img_logo:
                logoClickCount++;
                if (logoClickCount == 10) {
                    Toast.makeText(this, String.valueOf(CommonUtil.getVersionCode()), Toast.LENGTH_SHORT).show();
                    logoClickCount = 0;
                }
                break;
            case R.id.aboutUs_img_back:
                finish();
                break;
            case R.id.aboutUs_rl_versionCheck:
                checkUpdate();
                break;
            case R.id.aboutUs_rl_serviceAgreement:
                AboutNavigator.openUserAgreement(AboutUsActivity.this);
                break;
            case R.id.aboutUs_rl_privacy:
                AboutNavigator.openPrivacyPolicy(AboutUsActivity.this);
                break;
            case R.id.aboutUs_rl_salesHotLine:
                showCallPopup(getString(R.string.mobile_sales_hot_line));
                break;
            case R.id.aboutUs_rl_technicalSupport:
                showCallPopup(getString(R.string.mobile_technical_support));
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshVersionInfo writes to versionValueText and isNewText, so it relies on initViews
        // having assigned them by the time super.onCreate returns.
        refreshVersionInfo();
    }

    private void refreshVersionInfo() {

        final String latestVersionName = CommonUtil.getLatestVersion();
        String currentVersionName = CommonUtil.getVersionName();
        // The new-version text appears only when the latest version is non-empty and
        // compareVersion ranks it above the installed one. An empty or equal latest version shows
        // the current version and hides the marker.
        if (!TextUtils.isEmpty(latestVersionName) && CommonUtil.compareVersion(latestVersionName, currentVersionName) > 0) {

            String newVersionName = getString(R.string.has_new_version) + latestVersionName + "!";
            versionValueText.setText(newVersionName);
            isNewText.setVisibility(View.VISIBLE);
        } else {
            versionValueText.setText(currentVersionName);
            isNewText.setVisibility(View.GONE);

        }
    }

    @Override
    public void initData() {
        updateHandler = new UpdateHandler(this);
    }

    /**
     * Holds the activity only weakly, so queued progress messages do not keep a finished activity
     * alive; once it is collected, messages are dropped.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<AboutUsActivity> activityRef;

        private UpdateHandler(AboutUsActivity activity) {
            this.activityRef = new WeakReference<AboutUsActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {

            AboutUsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // download progress in percent
                case 4097:
                    // arg1 is the percent that downloadTask computes, so a value of 50 shows the
                    // updating text followed by 50%.
                    activity.updateLoading(activity.getString(R.string.app_updating) + msg.arg1 + "%");
                    break;
            }
        }
    }

    /**
     * check the update info
     */
    private void checkUpdate() {
        // check the click interval is short or not
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            lastClickTime = System.currentTimeMillis();
            return;
        }

        lastClickTime = System.currentTimeMillis();

        String latestVersionName = CommonUtil.getLatestVersion();
        String currentVersionName = CommonUtil.getVersionName();
        if (!TextUtils.isEmpty(latestVersionName) && CommonUtil.compareVersion(latestVersionName, currentVersionName) > 0) {

            // The latest version name is formatted into the upgrade title resource.
            String title = String.format(getString(R.string.res_msg_upgrade_version), latestVersionName);

            upgradeDialog = new ConfirmDialog(this, title, CommonUtil.getUpgradeContent() + "\n", ConfirmDialog.TYPE_TWO_BUTTONS, new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.button1:// upgrade now

                            upgradeDialog.dismiss();
                            // The dialog is dismissed before the download begins. The loading text
                            // shown next is updated by updateHandler and later hidden by
                            // installApkIfComplete or onDownloadFailed.
                            startDownload();
                            showLoading(AboutUsActivity.this.getString(R.string.app_updating));
                            break;
                        case R.id.button2:// upgrade later
                            upgradeDialog.dismiss();
                            break;
                    }
                }
            });
            upgradeDialog.setButtonColor(Color.parseColor("#666666"), R.id.button2);
            upgradeDialog.setLongContent(true);
            upgradeDialog.setButtonColor(Color.parseColor("#EB464A"), R.id.button1);
            upgradeDialog.setConfirmText(getString(R.string.res_msg_upgrade_now));
            upgradeDialog.setCancelText(getString(R.string.res_msg_upgrade_later));
            upgradeDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_new_version), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * start upgrade download
     */
    private void startDownload() {

        final String appDwnUrl = CommonUtil.getUpgradeUrl();
        // With no upgrade URL, no download thread is started.
        if (TextUtils.isEmpty(appDwnUrl)) {
            return;
        }

        new Thread(downloadTask).start();
    }

    /**
     * Runs on the thread made in startDownload. As an inner class it reaches updateHandler and
     * installApkIfComplete of this activity directly.
     */
    Runnable downloadTask = new Runnable() {

        @Override
        public void run() {

            int totalLen = 0;
            InputStream is = null;
            FileOutputStream fos = null;
            byte[] buf = new byte[4096];

            String url = CommonUtil.getUpgradeUrl();
            // The saved name is the latest version name joined to the URL's last path segment; for
            // latest version 2.1.0 and a URL ending in app.apk, the name becomes 2.1.0app.apk.
            String appFile = CommonUtil.getLatestVersion() + url.substring(url.lastIndexOf("/") + 1);

            String saveDir = BaseApplication.getContext().getExternalCacheDir().getPath() + "/download/";
            File file = new File(saveDir);
            if (!file.exists()) {
                // Creates the download directory under the external cache when it is absent, so
                // the FileOutputStream below can open its file.
                file.mkdirs();
            }
            String saveFilePath = saveDir + "/" + appFile;

            try {

                Response response = HttpRequests.get(url);
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    FileLogger.logError("upgrade download fail");
                    return;
                }

                // totalLen comes from the response's content length, narrowed to int. When the
                // status is not 200 this line is skipped, and totalLen stays 0 for the finally
                // block.
                totalLen = (int) response.body().contentLength();

                // keep a complete earlier download, otherwise delete it
                File downloadFile = new File(saveFilePath);
                // A file of exactly the expected size returns early, skipping the transfer; the
                // finally block then still installs that earlier file.
                if (downloadFile.exists() && (downloadFile.length() == totalLen)) {
                    return;
                } else {
                    downloadFile.delete();
                }

                int currLen = 0;
                is = response.body().byteStream();
                fos = new FileOutputStream(new File(saveFilePath), false);
                int read;
                while ((read = is.read(buf)) != -1) {
                    fos.write(buf, 0, read);
                    currLen += read;

                    Message updateMsg = updateHandler.obtainMessage();
                    updateMsg.what = 4097;
                    // The multiplication is done in long so large files do not overflow int. For
                    // example, 2,048,000 of 4,096,000 bytes gives 204,800,000 / 4,096,000 = 50.
                    updateMsg.arg1 = (int) (currLen * 100L / totalLen);
                    updateHandler.sendMessage(updateMsg);
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // runs on every path, also after a failed or skipped download
                installApkIfComplete(totalLen, saveFilePath);
            }
        }
    };

    /**
     * installs the downloaded apk if its size matches, otherwise deletes the file and tells the user
     */
    private void installApkIfComplete(int totalLen, String saveFilePath) {

        // Runs on the download thread, so every UI change here is posted with runOnUiThread.
        File file = new File(saveFilePath);
        if(!file.exists()){
            runOnUiThread(this::onDownloadFailed);
            return;
        }
        // install apk
        if (file.length() == totalLen) {
            CommonUtil.installApk(this, saveFilePath);
            runOnUiThread(this::hideLoading);
        } else {
            file.delete();
            runOnUiThread(this::onDownloadFailed);
        }
    }

    private void onDownloadFailed() {
        hideLoading();
        Toast.makeText(this, getString(R.string.upgrade_download_fail), Toast.LENGTH_SHORT).show();
    }

    private void showCallPopup(final String number) {

        View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_popupwindow, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup fills the screen and is anchored to the activity's root view, so
        // R.id.activity_aboutUs must exist in the activity_aboutus layout.
        popupWindow.showAtLocation((View) findViewById(R.id.activity_aboutUs),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        Button callBtn = (Button) view.findViewById(R.id.relation_button1);
        // Each button is wired only if the popup layout contains it.
        if (callBtn != null) {
            callBtn.setText(getString(R.string.call) + ": " + number);
            callBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Starts the call through PhoneUtil with the number passed in, then dismisses
                    // the popup.
                    PhoneUtil.callPhone(AboutUsActivity.this, number);
                    popupWindow.dismiss();
                }
            });
        }

        Button cancelBtn = (Button) view.findViewById(R.id.relation_button2);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                }
            });
        }
    }
}
