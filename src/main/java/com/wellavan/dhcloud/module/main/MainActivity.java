/*
 * Hosts the app's main screen: four tab fragments (home, sort, shopping cart, mine) are stacked in
 * one container, and only the selected one is shown. Network requests are sent with the shared
 * MainHandler, which sends each result to the matching fragment by message code. Results can also
 * arrive through EventBus events and a token-change broadcast. The activity also checks for an app
 * upgrade, downloads the package on a background thread and installs it. It registers for push,
 * rechecks the session on resume, and limits the coupon and pop-up advert overlays to once per
 * day.
 */
package com.wellavan.dhcloud.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.request.SessionCheckRequest;
import com.wellavan.dhcloud.module.login.request.SupplierSelectRequest;
import com.wellavan.dhcloud.module.login.request.VersionCheckRequest;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.request.AvailableProductRequest;
import com.wellavan.dhcloud.module.main.request.StatLogRequest;
import com.wellavan.dhcloud.module.main.request.UnreadMessageRequest;
import com.wellavan.dhcloud.module.main.bean.BannerItem;
import com.wellavan.dhcloud.module.main.bean.CustomTabEntity;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.OnTabSelectListener;
import com.wellavan.dhcloud.module.main.bean.TabEntity;
import com.wellavan.dhcloud.module.main.bean.TCConstants;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.home.MainPageFragment;
import com.wellavan.dhcloud.module.main.home.MineFragment;
import com.wellavan.dhcloud.module.main.home.ShoppingCartFragment;
import com.wellavan.dhcloud.module.main.home.SortFragment;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;
import com.wellavan.dhcloud.module.main.view.CommonTabLayout;
import com.wellavan.dhcloud.module.mine.request.BonusRequest;
import com.wellavan.dhcloud.module.mine.request.CertificationStatusRequest;
import com.wellavan.dhcloud.module.mine.request.CountOrderRequest;
import com.wellavan.dhcloud.module.mine.request.GiftCardListRequest;
import com.wellavan.dhcloud.module.mine.request.PersonCertiRequest;
import com.wellavan.dhcloud.module.mine.request.SignInRequest;
import com.wellavan.dhcloud.module.mine.request.SignStatusRequest;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;
import com.wellavan.dhcloud.module.push.http.RegisterPushRequest;
import com.wellavan.dhcloudksffbm.R;

import app.net.task.BaseResponse;
import app.net.task.HttpRequests;
import app.net.task.PlainRequestExecutor;
import app.net.task.RequestExecutor;
import app.store.keyvalue.KeyValueStore;
import app.support.util.AboutNavigator;
import app.support.util.AppUtils;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.WeakHandler;
import app.bridge.result.PhoneChangedResult;
import app.bridge.result.StringResult;
import app.bridge.result.SupplierResult;
import zk.push.dispatch.PushCallback;
import zk.push.dispatch.PushConfig;
import zk.push.dispatch.PushManager;
import zk.push.dispatch.PushMessage;
import zk.push.util.PushLogger;
import zk.push.util.RomUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

  /**
   * Bottom tab bar; its positions 0 to 3 match the cases in switchTab.
   */
  CommonTabLayout tabLayout;
  /**
   * Coupon overlay, made visible by showCouponCount at most once per day of year.
   */
  RelativeLayout couponLayout;
  /**
   * Pop-up advert overlay, made visible by showPopAdvert at most once per day of year.
   */
  RelativeLayout popAdvertLayout;
  ImageView popAdvertImage;
  /**
   * Read from the "supplier_info" intent extra in initData and passed to a newly created
   * MainPageFragment as its argument.
   */
  private SelectedSupplier supplierInfo;
  /**
   * Created in initData; every request and the download thread post their results through it, so
   * it must exist before any of them runs.
   */
  private MainHandler handler;
  private MainPageFragment mainPageFragment;
  private SortFragment sortFragment;
  private ShoppingCartFragment shoppingCartFragment;
  private MineFragment mineFragment;
  /**
   * Starts at 0, so the first back press is always more than two seconds after it and only shows
   * the toast.
   */
  private long lastBackPressTime;
  private ConfirmDialog upgradeDialog;
  private ConfirmDialog logoutDialog;
  private ConfirmDialog leaseExpiredDialog;
  /**
   * Sent with each sign-in request and replaced when a sign-in response arrives, so repeated taps
   * before a response reuse the same token.
   */
  private String signInToken = UUID.randomUUID().toString();
  /**
   * Marks a scanned string as a QR-code login; see onMessageEvent(StringResult).
   */
  private String qrCodeLoginPrefix = "QRCODE_LOGIN:";

  /**
   * Loaded from the application context when the activity is constructed; index i must line up
   * with the same index in both icon arrays.
   */
  private String[] tabTitles = {
    BaseApplication.getContext().getString(R.string.tab_main),
    BaseApplication.getContext().getString(R.string.tab_sort),
    BaseApplication.getContext().getString(R.string.tab_shoppingcart),
    BaseApplication.getContext().getString(R.string.tab_mine)
  };
  private int[] tabIconsUnselected = {
    R.drawable.tab_main_unselect, R.drawable.tab_sort_unselect,
    R.drawable.tab_shoppingcart_unselect, R.drawable.tab_mine_unselect
  };
  private int[] tabIconsSelected = {
    R.drawable.tab_main_selected, R.drawable.tab_sort_selected,
    R.drawable.tab_shoppingcart_selected, R.drawable.tab_mine_selected
  };
  private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
  private String messageId;
  /**
   * When true, the download thread posts no progress messages; it is only ever set to true, in
   * checkUpgrade.
   */
  private boolean silentDownload = false;
  /**
   * Taken from the "cachelogin" extra; while true, onResume forces a session check and skips
   * registerPushToken, and the first successful login result (case 3) clears it.
   */
  private boolean cacheLogin = false;

  // 透传消息接收器实例。
  PushCallback pushCallback =
      new PushCallback() {
        @Override
        public void onPassThroughMessage(Context context, PushMessage message) {
          // 处理透传消息
          PushLogger.write("onMessageThrough:" + message.toString());
        }

        @Override
        public void onRegister(Context context, int code, String registerId) {
          // 注册结果回调，注册成功后上报 registerID
          PushLogger.write("onRegister errorcode:" + code + ";  registerID:" + registerId + " romtype: " + RomUtil.getRomName());
          // The register ID is reported only on a success code; the server's reply comes back as
          // message 32 and sets DHApplication.pushTokenReported.
          if (code == PushConfig.successCode) {
            RegisterPushRequest request = new RegisterPushRequest(handler,
                    String.valueOf(RomUtil.getRomType()), registerId);
            RequestExecutor.getInstance().execute(request);
          }
        }

        @Override
        public void onUnregister(Context context) {
          // 处理注销事件
          PushLogger.write("onUnRegister  romtype: " + RomUtil.getRomName());
        }

        @Override
        public void onNotificationArrived(Context context, PushMessage message) {
          PushLogger.write("onMessage: " + message.toString());
        }

        @Override
        public void onNotificationClicked(Context context, PushMessage message) {
          // 处理通知点击事件
          PushLogger.write("MessageClicked: " + message.toString());
        }
      };

  /**
   * Downloads the upgrade package on a worker thread, sending progress to the handler and handing
   * the file to onDownloadFinished on the UI thread.
   */
  Runnable downloadRunnable = () -> {
    byte[] buf = new byte[4 * 1024];
    String downloadUrl = CommonUtil.getUpgradeUrl();
    // File name is the latest version string followed by the URL's last path segment, e.g. "2.1.0"
    // and ".../dl/app.apk" give "2.1.0app.apk".
    String fileName =
        CommonUtil.getLatestVersion()
            + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
    String downloadDir =
        BaseApplication.getContext().getExternalCacheDir().getPath() + "/download/";
    File fdir = new File(downloadDir);
    if (!fdir.exists()) {
      fdir.mkdirs();
    }
    String desFileName = downloadDir + "/" + fileName;
    InputStream in = null;
    FileOutputStream out = null;
    Response response = null;
    int total = 0, readLen = 0, downLoadCnt = 0;
    // Every exit path, including the early returns, still runs the finally block, which always
    // posts onDownloadFinished.
    try {
      response = HttpRequests.get(downloadUrl);
      if (response.code() != 200) {
        FileLogger.logError("upgrade download fail");
        return;
      }
      // The server's content length is the expected size; onDownloadFinished later accepts the
      // file only if its length equals this value.
      total = (int) response.body().contentLength();
      File file = new File(desFileName);
      // A leftover file of a different length is deleted before downloading again; a file whose
      // length already equals total is kept, and the download is skipped.
      if (!file.exists() || file.length() != total) {
        file.delete();
      } else {
        // 安装包已完整下载，由 finally 中直接安装
        return;
      }
      in = response.body().byteStream();
      file = new File(desFileName);
      // Opened with append false, so each download rewrites the file from the start.
      out = new FileOutputStream(file, false);
      while ((readLen = in.read(buf)) != -1) {
        out.write(buf, 0, readLen);
        downLoadCnt += readLen;
        if (!silentDownload) {
          Message msg = handler.obtainMessage();
          msg.what = 515;
          // Percentage of bytes received, e.g. 500,000 of 2,000,000 bytes gives 500,000 * 100 /
          // 2,000,000 = 25, shown by message 515.
          msg.arg1 = (downLoadCnt * 100 / total);
          handler.sendMessage(msg);
        }
      }
      out.close();
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Copied into a final local so the lambda can capture it; it is still 0 if the request
      // failed before the length was read.
      final int size = total;
      runOnUiThread(() -> onDownloadFinished(size, desFileName));
    }
  };

  /**
   * Routes request results to the activity while holding it only weakly, so queued messages do not
   * keep a destroyed activity alive. It is built without a Looper argument, so it runs on the
   * thread that creates it.
   */
  private static class MainHandler extends Handler {

    private WeakReference<MainActivity> activityRef;

    /**
     * Overrides dispatchMessage instead of handleMessage, so any callback Runnable set on a
     * message is not run by this handler.
     */
    @Override
    public void dispatchMessage(Message msg) {
      MainActivity topActivity = activityRef.get();
      // The activity has already been garbage-collected, so the result is dropped.
      if (topActivity == null) {
        return;
      }

      switch (msg.what) {
        case 3: // 登录结果
          HttpLoginResponse response = (HttpLoginResponse) msg.obj;
          if (response != null) {
            // Code "1" means the login check got an answer: with a selected supplier, the app
            // selects that supplier again; without one, it logs out. Any other code shows the
            // server message in logoutDialog, whose button clears the token and logs out.
            if ("1".equals(response.getCode())) {
              if (response.isSuccess()) {
                if (response.getData() != null
                    && response.getData().getSelectedSupplier() != null) {
                  // The AvailableProductRequest that onResume skipped during a cached login is
                  // sent once here, and the flag is cleared so it is not sent again.
                  if (topActivity.cacheLogin) {
                    topActivity.cacheLogin = false;
                    topActivity.registerPushToken();
                  }
                  SelectedSupplier item = response.getData().getSelectedSupplier();
                  SupplierSelectRequest request =
                      new SupplierSelectRequest(
                          topActivity.handler,
                          item.getCustomId(),
                          item.getSupplierId(),
                          item.getTenantId(),
                          item.getType());
                  RequestExecutor.getInstance().execute(request);
                } else {
                  topActivity.logout();
                }
              } else {
                // During a cached login a failed check does not log out.
                if (!topActivity.cacheLogin) {
                  topActivity.logout();
                }
              }
            } else {
              String message = response.getMessage();
              if (!TextUtils.isEmpty(message)) {
                topActivity.logoutDialog.setMessage(message);
                topActivity.logoutDialog.show();
              }
            }
          }
          break;

        case 5: // 选择供应商结果
          HttpSelectSupplierResponse supplierResponse = (HttpSelectSupplierResponse) msg.obj;
          if (supplierResponse == null || supplierResponse.getData() == null) {
            FileLogger.logError("MainActivity SELECT_SUPPLIER_EVENT fail");
          } else {
            // The supplier is applied only while login data is still valid, which covers a logout
            // that happened after the request was sent.
            if (CommonUtil.isLoginInfoValid()) {
              topActivity.mainPageFragment.setSupplier(supplierResponse.getData());
            }
          }
          break;

        case 515: // 下载进度
          topActivity.updateLoading(topActivity.getString(R.string.app_updating) + msg.arg1 + "%");
          break;

        case 18: // 未读消息数
          Integer unreadCount = (Integer) msg.obj;
          if (unreadCount != null) {
            // Any positive count shows the unread marker on the home page; zero hides it; a null
            // object changes nothing.
            if (unreadCount > 0) {
              topActivity.mainPageFragment.setUnreadVisible(true);
            } else {
              topActivity.mainPageFragment.setUnreadVisible(false);
            }
          }
          break;

        case 13: // 版本检查
          // Only starts the comparison; checkUpgrade reads the latest version and URL through
          // CommonUtil.
          topActivity.checkUpgrade();
          break;

        case 14: // 订单统计
          HttpCountOrderResponse countResponse = (HttpCountOrderResponse) msg.obj;
          if (countResponse == null || countResponse.getData() == null) {
            FileLogger.logError("MainActivity COUNT_ORDER_EVENT fail");
          } else {
            topActivity.mineFragment.setOrderCounts(countResponse.getData());
          }
          break;

        case 24: // 积分
          String score = (String) msg.obj;
          topActivity.mineFragment.setScore(score);
          break;

        case 25: // 企业认证
          HttpCertificationResponse certiResponse = (HttpCertificationResponse) msg.obj;
          if (certiResponse != null && certiResponse.getData() != null) {
            topActivity.mineFragment.setCompanyCertState(certiResponse.getData());
          }
          break;

        case 32: // 推送注册上报
          BaseResponse regPushTokenResp = (BaseResponse) msg.obj;
          // Only code "0" counts as success; after that, onResume stops calling
          // PushManager.register.
          if (regPushTokenResp != null && "0".equals(regPushTokenResp.getCode())) {
            PushLogger.write("to send register req suc");
            DHApplication.pushTokenReported = true;
          } else {
            PushLogger.write("to send register req fail:" +
                    (regPushTokenResp!=null?regPushTokenResp.getMessage():""));
          }
          break;

        case 34: // 个人认证
          HttpPersonCertiResponse personCertiResponse = (HttpPersonCertiResponse) msg.obj;
          if (personCertiResponse != null && personCertiResponse.getData() != null) {
            topActivity.mineFragment.setPersonCertState(personCertiResponse.getData());
          }
          break;

        case 39: // 签到结果
          BaseResponse signInResponse = (BaseResponse) msg.obj;
          if (signInResponse != null) {
            // A fresh token is made for the next attempt whether the sign-in succeeded or not.
            topActivity.signInToken = UUID.randomUUID().toString();
            if ("1".equals(signInResponse.getCode())) {
              // Success marks the user as checked in with state "1", the same value the
              // sign-status result may carry.
              topActivity.mineFragment.setCheckInState("1");
            } else {
              if (!TextUtils.isEmpty(signInResponse.getMessage())) {
                Toast.makeText(topActivity, signInResponse.getMessage(), Toast.LENGTH_SHORT).show();
              }
            }
          }
          break;

        case 38: // 签到状态
          String signStatus = (String) msg.obj;
          if (signStatus != null) {
            topActivity.mineFragment.setCheckInState(signStatus);
          }
          break;

        case 37: // 礼品卡入口
          // Unboxing cast, so the object must be a non-null Boolean.
          boolean giftCardVisible = (boolean) msg.obj;
          topActivity.mineFragment.setGiftCardVisible(giftCardVisible);
          break;

        case 41: // 租期到期提示
          // Only the string "false" triggers the dialog; any other value, or null, is ignored.
          if ("false".equals((String) msg.obj)) {
            topActivity.leaseExpiredDialog =
                    new ConfirmDialog(topActivity, "",
                        topActivity.getString(R.string.lease_expires_hint),
                        ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
                      @Override
                      public void onClick(View v) {
                        switch (v.getId()) {
                          // The single button leaves this screen for supplier selection with the
                          // expired-lease origin and finishes this activity.
                          case R.id.button3:
                            topActivity.leaseExpiredDialog.dismiss();
                            Intent it =
                                new Intent(topActivity, SelectSupplierActivity.class);
                            it.putExtra("from", SelectSupplierActivity.FROM_MAIN_EXPIRES);
                            topActivity.startActivity(it);
                            topActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            topActivity.finish();
                            break;
                        }
                      }
                    });
            // A dialog is never shown on a finishing activity.
            if (!topActivity.isFinishing() && !topActivity.leaseExpiredDialog.isShowing()) {
              topActivity.leaseExpiredDialog.show();
            }
          }
          break;
        default:
          break;

      }
    }

    private MainHandler(MainActivity pActivity) {
      this.activityRef = new WeakReference<MainActivity>(pActivity);
    }
  }

  // 检测升级
  private void checkUpgrade() {
    String latestVer = CommonUtil.getLatestVersion();
    String currentVer = CommonUtil.getVersionName();
    if (!TextUtils.isEmpty(latestVer) && CommonUtil.compareVersion(latestVer, currentVer) > 0) {
      String dlgMsg =
          String.format(this.getString(R.string.res_msg_upgrade_version), latestVer);
      if (CommonUtil.isForceUpgrade()) {
        // Records the forced upgrade so onDownloadFinished exits the process after starting the
        // install.
        DHApplication.forceUpgrade = true;
        // One-button dialog with no cancel option: confirming starts the download and shows a
        // loading view that progress messages update.
        upgradeDialog =
            new ConfirmDialog(
                this,
                dlgMsg,
                CommonUtil.getUpgradeContent() + "\n",
                ConfirmDialog.TYPE_ONE_BUTTON,
                new ConfirmDialog.ButtonClickListener() {
                  @Override
                  public void onClick(View v) {
                    upgradeDialog.dismiss();
                    startDownload();
                    MainActivity.this.showLoading(MainActivity.this.getString(R.string.app_updating));
                  }
                });
        upgradeDialog.setLongContent(true);
        upgradeDialog.setConfirmColor(Color.parseColor("#EB464A"));
        upgradeDialog.setConfirmText(this.getString(R.string.res_msg_upgrade_now));
        upgradeDialog.show();
      } else {
        // With install permission the user is not asked; the package downloads without progress
        // messages and installs when complete.
        if (CommonUtil.hasInstallPermission(this)) {
          this.silentDownload = true;
          this.startDownload();
        } else {
          upgradeDialog =
              new ConfirmDialog(
                  this,
                  dlgMsg,
                  CommonUtil.getUpgradeContent() + "\n",
                  ConfirmDialog.TYPE_TWO_BUTTONS,
                  new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                      switch (v.getId()) {
                        // button1 starts the download with a loading view; button2 only closes the
                        // dialog.
                        case R.id.button1:
                          upgradeDialog.dismiss();
                          startDownload();
                          MainActivity.this.showLoading(MainActivity.this.getString(R.string.app_updating));
                          break;
                        case R.id.button2:
                          upgradeDialog.dismiss();
                          break;
                      }
                    }
                  });
          upgradeDialog.setButtonColor(Color.parseColor("#666666"), R.id.button2);
          upgradeDialog.setLongContent(true);
          upgradeDialog.setButtonColor(Color.parseColor("#EB464A"), R.id.button1);
          upgradeDialog.setConfirmText(this.getString(R.string.res_msg_upgrade_now));
          upgradeDialog.setCancelText(this.getString(R.string.res_msg_upgrade_later));
          upgradeDialog.show();
        }
      }
    }
  }

  // 下载新版本
  private void startDownload() {
    // An empty URL means there is nothing to download, so no thread is started.
    if (TextUtils.isEmpty(CommonUtil.getUpgradeUrl())) {
      return;
    }
    // Each call starts a new thread.
    new Thread(downloadRunnable).start();
  }

  private void initTabs() {
    // Builds one tab entity per title, pairing the selected and unselected icons at the same
    // index.
    for (int i = 0; i < tabTitles.length; i++) {
      tabEntities.add(new TabEntity(tabTitles[i], tabIconsSelected[i], tabIconsUnselected[i]));
    }

    tabLayout.setTabData(tabEntities);
    tabLayout.setTextSelectColor(Color.parseColor("#eb464a"));
    tabLayout.setTextUnselectColor(Color.parseColor("#666666"));
    tabLayout.setTextsize(10);
    tabLayout.setIconWidth(25);
    tabLayout.setIconHeight(25);
    tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
      @Override
      public void onTabSelect(int position) {
        // Reselecting the current tab does nothing; only a change of tab calls switchTab.
        switchTab(position);
      }

      @Override
      public void onTabReselect(int position) {
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_main;
  }

  /**
   * Sends an AvailableProductRequest whose result comes back through handler.
   */
  private void registerPushToken() {
    AvailableProductRequest request = new AvailableProductRequest(handler);
    RequestExecutor.getInstance().execute(request);
  }

  @Override
  public void initViews() {
    tabLayout = findViewById(R.id.main_tab_layout);

    couponLayout = findViewById(R.id.couponRlay);
    // Tapping the coupon image hides the overlay and opens the ticket page; the cancel icon only
    // hides it.
    findViewById(R.id.couponIv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        couponLayout.setVisibility(View.GONE);
        AboutNavigator.openTicketPage(MainActivity.this);
      }
    });
    findViewById(R.id.cancleIv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        couponLayout.setVisibility(View.GONE);
      }
    });

    popAdvertLayout = findViewById(R.id.popAdvertRlay);
    popAdvertImage = findViewById(R.id.popAdvertIv);
    findViewById(R.id.popAdvertCancleIv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popAdvertLayout.setVisibility(View.GONE);
      }
    });

    initTabs();

    // Measures the tab bar with a zero, UNSPECIFIED spec so it has measured sizes before its first
    // layout pass.
    this.tabLayout.measure(0, 0);

    // Shown by message 3 when login checking returns an unexpected code; its single button clears
    // the stored token before logging out.
    logoutDialog = new ConfirmDialog(this,
            "",
            ConfirmDialog.TYPE_ONE_BUTTON,
            new ConfirmDialog.ButtonClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.button3:
            logoutDialog.dismiss();
            CommonUtil.setToken("");
            logout();
            break;
        }
      }
    });
  }

  @Override
  public void initData() {
    supplierInfo = (SelectedSupplier) getIntent().getSerializableExtra("supplier_info");
    // Assignment inside the condition: cacheLogin takes the extra, and a cached login also clears
    // DHApplication.firstLaunch.
    if (cacheLogin = getIntent().getBooleanExtra("cachelogin", false)) {
      DHApplication.firstLaunch = false;
    }
    messageId = getIntent().getStringExtra("messageId");
    handler = new MainHandler(this);
  }

  /**
   * After a state restore, the fragment manager has already re-added the fragments, so they are
   * looked up by tag; otherwise all four are created and added. The tags must match in both
   * branches.
   */
  private void setupFragments(Bundle savedInstanceState) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (savedInstanceState != null) {
      mainPageFragment = (MainPageFragment)
              getSupportFragmentManager().findFragmentByTag("mainPageFragment");
      sortFragment = (SortFragment)
              getSupportFragmentManager().findFragmentByTag("sortFragment");
      shoppingCartFragment = (ShoppingCartFragment)
              getSupportFragmentManager().findFragmentByTag("shoppingCartFragment");
      mineFragment = (MineFragment)
              getSupportFragmentManager().findFragmentByTag("mineFragment");
    } else {
      mainPageFragment = new MainPageFragment();
      Bundle args = new Bundle();
      args.putSerializable("supplier_info", supplierInfo);
      // The flag is passed so the home fragment receives the same cached-login state as the
      // activity.
      args.putSerializable("cachelogin", cacheLogin);
      mainPageFragment.setArguments(args);
      sortFragment = new SortFragment();
      shoppingCartFragment = new ShoppingCartFragment();
      mineFragment = new MineFragment();

      transaction.add(R.id.main_body, mainPageFragment, "mainPageFragment");
      transaction.add(R.id.main_body, sortFragment, "sortFragment");
      transaction.add(R.id.main_body, shoppingCartFragment, "shoppingCartFragment");
      transaction.add(R.id.main_body, mineFragment, "mineFragment");
    }

    // In the restore branch the transaction is empty, but it is still committed before switchTab
    // starts its own.
    transaction.commit();

    // Always starts on the home tab, also after a restore, and keeps the tab bar's highlight in
    // step.
    switchTab(0);
    tabLayout.setCurrentTab(0);
  }

  /**
   * Shows the fragment for the position and hides the other three; a position outside 0 to 3
   * changes nothing. It commits with state loss allowed, so it can run after the state is saved.
   */
  private void switchTab(int position) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    switch (position) {
      case 0:
        transaction.show(mainPageFragment);
        transaction.hide(sortFragment);
        transaction.hide(shoppingCartFragment);
        transaction.hide(mineFragment);
        transaction.commitAllowingStateLoss();
        break;
      case 1:
        transaction.hide(mainPageFragment);
        transaction.show(sortFragment);
        transaction.hide(shoppingCartFragment);
        transaction.hide(mineFragment);
        transaction.commitAllowingStateLoss();
        // The sort and cart tabs reload their content each time they are selected.
        sortFragment.fetchGoodsByApp();
        break;
      case 2:
        transaction.hide(mainPageFragment);
        transaction.hide(sortFragment);
        transaction.show(shoppingCartFragment);
        transaction.hide(mineFragment);
        transaction.commitAllowingStateLoss();
        shoppingCartFragment.fetchCartGoods();
        break;
      case 3:
        transaction.hide(mainPageFragment);
        transaction.hide(sortFragment);
        transaction.hide(shoppingCartFragment);
        transaction.show(mineFragment);
        transaction.commitAllowingStateLoss();
        // Selecting the mine tab refreshes its score, sign status, gift-card entry, certification
        // menus and order counts.
        requestScore();
        requestSignStatus();
        requestGiftCardEntry();
        updateMenuPermissions();
        requestOrderCounts();
        break;
    }
  }

  /**
   * The home fragment owns the current supplier; the request helpers below read the IDs they send
   * from it.
   */
  public SelectedSupplier getSupplier() {
    return mainPageFragment.getSelectedSupplier();
  }

  public void selectFirstTab() {
    switchTab(0);
    tabLayout.setCurrentTab(0);
  }

  public void showHotProducts(HotProductItem item) {
    mainPageFragment.showHotProducts(item);
  }

  public void requestShopWindowGoods(String pdIds) {
    mainPageFragment.requestShopWindowGoods(pdIds);
  }

  /**
   * Clears the stored login, opens the login screen and finishes this activity.
   */
  public void logout() {
    CommonUtil.clearLoginData();
    this.startActivity(new Intent(this, LoginActivity.class));
    this.finish();
  }

  public void showCouponCount(int count){
    String couponDate = KeyValueStore.getString("dhcloud_coupon_date","");
    // The stored value is the day of year as a string, e.g. "45"; while it matches today, the
    // overlay is left as it is. The first positive count on a new day stores the day and shows the
    // overlay.
    if (!String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).equals(couponDate)) {
      if (count > 0) {
        KeyValueStore.putString("dhcloud_coupon_date",String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        couponLayout.setVisibility(View.VISIBLE);
      }else{
        couponLayout.setVisibility(View.GONE);
      }
    }
    // The home page's coupon indicator is updated on every call, even when the overlay is skipped.
    mainPageFragment.setCouponVisible(count);
  }

  /**
   * Shows each certification entry on the mine tab only when its menu is in allMenusMap and its
   * ops contain "VIEW". Only then is the matching status requested. Otherwise the entry is hidden
   * and the map's value, which may be null, is passed through.
   */
  public void updateMenuPermissions(){
    MenuInfo companyMenuInfo = SelectedSupplier.allMenusMap.get("8888811583329188999");
    if (companyMenuInfo != null && companyMenuInfo.getOps().contains("VIEW")) {
      mineFragment.setCompanyCertInfo(true, companyMenuInfo);
      SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
      CertificationStatusRequest request =
              new CertificationStatusRequest(
                      handler, selectedSupplier.getTenantUid(), selectedSupplier.getCustomId());
      RequestExecutor.getInstance().execute(request);
    } else {
      mineFragment.setCompanyCertInfo(false, companyMenuInfo);
    }
    MenuInfo personMenuInfo = SelectedSupplier.allMenusMap.get("8888811583329199888");
    if (personMenuInfo != null && personMenuInfo.getOps().contains("VIEW")) {
      mineFragment.setPersonCertInfo(true, personMenuInfo);
      SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
      PersonCertiRequest request =
              new PersonCertiRequest(handler, selectedSupplier.getTenantUid());
      RequestExecutor.getInstance().execute(request);
    } else {
      mineFragment.setPersonCertInfo(false, personMenuInfo);
    }
  }

  public void openMessageDetail() {
    Intent intent = new Intent(this,H5ContentActivity.class);
    // messageId comes from the launch intent; the current time in milliseconds makes each URL
    // distinct.
    intent.putExtra("url",CommonUtil.getServerUrl()+"/vue/message/messageDetail?isFromApp=1&id="
            +messageId+"&t="+new Date().getTime());
    startActivity(intent);
    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
  }

  public void showWaitSentCount(int count) {
    mainPageFragment.updateWaitSentBadge(count);
  }

  public void showShopWindow(ArrayList<HotProductItem.Product> productList) {
    mainPageFragment.showShopWindow(productList);
  }

  public void requestSignStatus() {
    SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
    SignStatusRequest request =
        new SignStatusRequest(handler, selectedSupplier.getCustomId());
    RequestExecutor.getInstance().execute(request);
  }

  public void requestGiftCardEntry() {
    SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
    GiftCardListRequest request =
        new GiftCardListRequest(handler, selectedSupplier.getCustomId(),
                selectedSupplier.getSupplierId(), selectedSupplier.getTenantId());
    // Sent through PlainRequestExecutor rather than RequestExecutor; the result comes back as
    // message 37.
    PlainRequestExecutor.getInstance().execute(request);
  }

  public void signIn() {
    SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
    // The result arrives as message 39, which replaces signInToken.
    SignInRequest request =
        new SignInRequest(
            handler,
            selectedSupplier.getCustomId(),
            selectedSupplier.getSupplierId(),
            signInToken);
    RequestExecutor.getInstance().execute(request);
  }

  public void requestOrderCounts() {
    CountOrderRequest request = new CountOrderRequest(handler);
    PlainRequestExecutor.getInstance().execute(request);
  }

  public void requestScore() {
    BonusRequest request = new BonusRequest(handler);
    RequestExecutor.getInstance().execute(request);
  }

  public boolean isFirstHotProductPage() {
    return mainPageFragment.isFirstPage();
  }

  public void stopRefresh() {
    mainPageFragment.stopRefresh();
  }

  /**
   * Handles the "dhcloud_token_modify" broadcast after a token change. It passes the new token to
   * the sort fragment and refreshes the cart. Null checks cover a broadcast that arrives before
   * setupFragments has assigned the fragments.
   */
  private BroadcastReceiver tokenChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("dhcloud_token_modify")) {
        // 同步token到web页面
        if (sortFragment != null) {
          sortFragment.syncToken();
        }
        // 通知购物车刷新
        if (shoppingCartFragment != null) {
          shoppingCartFragment.refreshCartAfterChange();
        }
      }
    }
  };

  public void registerTokenReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("dhcloud_token_modify");
    registerReceiver(tokenChangeReceiver, intentFilter);
  }

  /**
   * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, so a
   * second call is ignored.
   */
  public void unregisterTokenReceiver() {
    try {
      unregisterReceiver(tokenChangeReceiver);
    } catch (Exception e) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Refreshes the home-page data that the returning screen may have changed: request code 20 the
    // wait-sent count, 21 the voucher count, REQ_CODE_ENTERROOM the live index.
    if (requestCode == 20) {
      mainPageFragment.requestWaitSentCount();
    } else if (requestCode == 21) {
      mainPageFragment.requestVoucherCount();
    } else if (requestCode == TCConstants.REQ_CODE_ENTERROOM) {
      mainPageFragment.requestLiveIndex();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window flags are set before super.onCreate. On Lollipop and later the layout extends under a
    // transparent status bar; KitKat gets a translucent status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Translucent status bar
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Translucent status bar
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    super.onCreate(savedInstanceState);

    // Registration is paired with the unregister in onDestroy; the @Subscribe methods below
    // receive events only between the two.
    EventBus.getDefault().register(this);
    registerTokenReceiver();
    // Resets the stored login error count once the main screen opens.
    KeyValueStore.putLong("login_errorcount", 0L);
    setupFragments(savedInstanceState);
    // The version result arrives as message 13, which runs checkUpgrade.
    VersionCheckRequest request = new VersionCheckRequest(handler);
    RequestExecutor.getInstance().execute(request);

    // A launch carrying a message ID opens that message's detail page on top of the main screen.
    if (!TextUtils.isEmpty(messageId)) {
      openMessageDetail();
    }
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    unregisterTokenReceiver();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back presses more than 2000 ms apart only show the hint toast; a second press within two
      // seconds opens the home screen. The activity is not finished, and the event is consumed in
      // both cases.
      if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
        Toast.makeText(this, getString(R.string.to_back), Toast.LENGTH_SHORT).show();
        lastBackPressTime = System.currentTimeMillis();
      } else {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
      }

      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Registers for push only until the server has accepted a register ID, and only when the
    // onlyxgpush resource is not "true". Inside this branch, the fourth argument is therefore
    // always false.
    if (!DHApplication.pushTokenReported && !"true".equals(getString(R.string.onlyxgpush))) {
      PushManager.register(
          this,
          true,
          AppDirs.logDir,
              "true".equals(getString(R.string.onlyxgpush)),
          pushCallback);
    }

    if (!cacheLogin){
      registerPushToken();
    }

    long lastCheckTime = CommonUtil.getLastCheckTime();
    long currentTime = System.currentTimeMillis();

    // 缓存登录或距上次校验超过12小时时重新校验登录状态
    if (cacheLogin || (lastCheckTime != 0 && currentTime - lastCheckTime > 12 * 1000 * 60 * 60)) {
      CommonUtil.setLastCheckTime(currentTime);
      SessionCheckRequest request = new SessionCheckRequest(handler);
      RequestExecutor.getInstance().execute(request);
    } else if (lastCheckTime == 0) {
      CommonUtil.setLastCheckTime(currentTime);
    }

    // The unread count is requested on every resume and shown by message 18.
    UnreadMessageRequest request = new UnreadMessageRequest(handler);
    RequestExecutor.getInstance().execute(request);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(SupplierResult event) {
    // Clearing both stored dates lets the coupon and pop-up advert overlays show again on the same
    // day for the newly chosen supplier.
    KeyValueStore.putString("dhcloud_coupon_date", "");
    KeyValueStore.putString("dhcloud_popadvert_date", "");
    mainPageFragment.setSupplier(event.getSupplier());

    sortFragment.reloadUrl();
    shoppingCartFragment.reloadWebView();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(PhoneChangedResult event) {
    mineFragment.refreshPhone();
  }

    @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(StringResult event) {
    String params = event.getValue();
    // A string with the login prefix opens scan login with only the text after the first prefix,
    // e.g. "QRCODE_LOGIN:abc" gives "abc". Any other string becomes a search query.
    if (params.contains(qrCodeLoginPrefix)) {
      mainPageFragment.openScanLogin(params.substring(params.indexOf(qrCodeLoginPrefix) + qrCodeLoginPrefix.length()));
    } else{
      mainPageFragment.openSearch(params);
    }
  }

  /**
   * Banner data also carries the pop-up advert, so each banner load may show the overlay.
   */
  public void showBanners(HttpGetBannerResponse.BannerInfo bannerInfo) {
    mainPageFragment.showBanners(bannerInfo);
    showPopAdvert(bannerInfo.getPopAdvert());
  }

  public void showZbIndex(HttpGetZbIndexListResponse.ZbIndexInfo zbIndexInfo) {
    mainPageFragment.showZbIndex(zbIndexInfo);
  }

  public void showMenus(ArrayList<MenuInfo> menuList) {
    mainPageFragment.showMenus(menuList);
  }

  public void resetHotProducts(HotProductItem item) {
    mainPageFragment.resetHotProducts(item);
  }

  public void showZhPromotions(ZhPromotionItem item) {
    mainPageFragment.showZhPromotions(item);
  }

  public void showTjPromotions(TjPromotionItem item) {
    mainPageFragment.showTjPromotions(item);
  }

  public void showMjPromotions(MjPromotionItem item) {
    mainPageFragment.showMjPromotions(item);
  }

  public void showMzPromotions(MzPromotionItem item) {
    mainPageFragment.showMzPromotions(item);
  }


  public void showNotices(NoticeItem item) {
    mainPageFragment.showNotices(item);
  }

  /**
   * Shows the pop-up advert at most once per day of year, and only when the item has a non-empty
   * detail URL. An item without one hides the overlay. On a day already recorded, nothing changes.
   */
  public void showPopAdvert(final BannerItem item){
    String popAdvertDate = KeyValueStore.getString("dhcloud_popadvert_date","");
    if (!String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).equals(popAdvertDate)) {
      if (item != null && !TextUtils.isEmpty(item.getUrlDetail())) {
        KeyValueStore.putString("dhcloud_popadvert_date",String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        RequestOptions ro = new RequestOptions().transform(new CenterInside(), new RoundedCorners(16));
        String uri = item.getCover();
        // Image paths are joined to the image base URL with exactly one slash, e.g. "/a.png" and
        // "a.png" both give base + "/a.png". An empty cover gives base + "/".
        if (!TextUtils.isEmpty(uri) && uri.startsWith("/")) {
          uri = CommonUtil.getImageBaseUrl() + uri;
        } else {
          uri = CommonUtil.getImageBaseUrl() + "/" + uri;
        }
        Glide.with(this).load(uri).apply(ro).into(popAdvertImage);
        popAdvertImage.setOnClickListener(v -> {
          Intent it = new Intent(context, H5ContentActivity.class);
          String url = AppUtils.emptyIfNull(item.getUrlDetail());
          if (!TextUtils.isEmpty(url)) {
            // Detail URLs without an http or https scheme are treated as server-relative.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
              url = CommonUtil.getServerUrl() + url;
            }
            it.putExtra("url", url);
            MainActivity.this.startActivity(it);
            MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
          }
          popAdvertLayout.setVisibility(View.GONE);
          // The tap is logged with the item ID whether or not a page was opened, and the overlay
          // is hidden first.
          StatLogRequest request = new StatLogRequest(handler, item.getId(), true);
          PlainRequestExecutor.getInstance().execute(request);
        });
        popAdvertLayout.setVisibility(View.VISIBLE);
      }else{
        popAdvertLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Runs on the UI thread after every download attempt. A missing file only hides the loading
   * view. A file whose length equals the expected size is installed. Any other length is deleted,
   * so the next attempt starts again.
   */
  private void onDownloadFinished(int total, String desFileName) {
    File downloadFile = new File(desFileName);
    if (! downloadFile.exists()) {
      this.hideLoading();
      return;
    }
    if (downloadFile.length() == total) {
      CommonUtil.installApk(MainActivity.this,desFileName);
      this.hideLoading();
      // During a forced upgrade the process exits 500 ms after the install starts, so the outdated
      // version cannot keep running.
      if (DHApplication.forceUpgrade) {
        final WeakHandler hand = new WeakHandler();
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        },500);
      }

    } else {
      new File(desFileName).delete();
      this.hideLoading();
    }
  }

}
