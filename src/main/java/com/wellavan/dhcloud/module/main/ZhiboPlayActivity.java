/*
 * Plays one live broadcast for a viewer. It also runs the room's chat, likes, notices, link-mic
 * and end-of-show events. initData takes the room item from the Intent and creates
 * PullDataHandler; initViews builds both pager pages, installs the room listener and checks
 * permissions. The permission check leads to requestPullData, whose reply refreshes liveItem and
 * starts the login, room list and enter-room chain. The first play event triggers showLivePlayer,
 * which announces the viewer and reveals the toolbar. The roomEntered, joinReported, liveEnded and
 * streamError flags decide how each exit and error path behaves. Three timers hide transient
 * hints, and onDestroy cancels them.
 */
package com.wellavan.dhcloud.module.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.like.TCHeartLayout;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.ScatterFlowerView;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.adapter.MessageAdapter;
import com.wellavan.dhcloud.module.main.adapter.PageAdapter;
import com.wellavan.dhcloud.module.main.bean.TCChatEntity;
import com.wellavan.dhcloud.module.main.bean.TCConstants;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.request.LiveLogRequest;
import com.wellavan.dhcloud.module.main.request.ZhiboPullRequest;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbPullDataResponse;
import com.wellavan.dhcloud.module.main.liveroom.IMLVBLiveRoomListener;
import com.wellavan.dhcloud.module.main.liveroom.MLVBLiveRoom;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AnchorInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AudienceInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.LoginInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.RoomInfo;
import com.wellavan.dhcloud.module.main.util.RateLimiter;
import com.wellavan.dhcloud.module.main.util.UiHelper;
import com.wellavan.dhcloud.module.main.view.InputDialog;
import com.wellavan.dhcloudksffbm.R;

import app.net.task.PlainRequestExecutor;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.WebViewBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 直播播放界面
 *
 */
public class ZhiboPlayActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

	private RelativeLayout rootLayout;
	private ImageView coverImage; // 直播封面（如果主播视频有渲染，则隐藏）
	private MLVBLiveRoom liveRoom;
	private TXCloudVideoView anchorVideoView; // 主播视频渲染View
	private ZhiboItem liveItem; // 直播间信息对象
	private TextView noticeText; // 直播公告提示控件
	private LinearLayout noticeLayout; // 直播公告提示控件容器
	private TextView cartHintText; // 互动小提示控件
	private LinearLayout cartHintLayout; // 互动小提示控件容器
	private TextView enterHintText; // 用户进退房间提示控件
	private long watchCount; // 直播观众数量
	private TextView personsText; // 直播观众数量提示控件
	private ImageView exitButton; // 直播间退出按钮
	private TextView inputText; // 聊天消息输入按钮
	private ImageView promotionButton; // 直播优惠券按钮
	private MessageAdapter msgAdapter;
	private RateLimiter likeLimiter;
	private TCHeartLayout heartLayout;
	private LinearLayout endLayout;//直播结束页面
	private ImageView endHead;//直播结束页面：主播头像
	private TextView endAnchor;//直播结束页面：主播名称
	private ConfirmDialog failDialog; // 加入直播间失败信息展示对话框
	private ConfirmDialog exitDialog; // 用户退出直播间对话框
	private ImageView barrageButton;// 直播间弹幕开关按钮
	/**
	 * Tick counter for the shake overlay animation; showFaultAnimation resets it and its timer
	 * thread increments it, reading it back as the rotation step.
	 */
	private int shakeCount = 0;
	/**
	 * Read by the enter and exit hint handlers, so with barrage off no join or leave text is shown
	 * at all; it is not reset when the activity resumes.
	 */
	boolean barrageOn = true;
	private InputDialog inputDialog; 
	/**
	 * Receives the pull-data reply; the same handler is also passed to LiveLogRequest and
	 * CommonUtil.recordStat, so it sees their messages too.
	 */
	private PullDataHandler pullHandler;
	private LinearLayout linkmicLayout;//连麦申请提示页
	private boolean cameraOn = true;//摄像头开关
	private ImageView cameraSwitch;//连麦申请开启摄像头开关
	private LinearLayout linkmicContainer;//连麦视频View容器
	/**
	 * Backing list shared with msgAdapter; it is only modified inside addChatEntity on the UI
	 * thread, then the adapter is notified.
	 */
	private ArrayList<TCChatEntity> messages = new ArrayList<TCChatEntity>();//聊天屏内容集合
	private ListView msgListView; // 聊天屏ListView
	private View guzhangView;//震动幕布
	private FrameLayout productLayout;//商品按钮父布局
	private TextView likeNumText;//点赞数目控件
	private RelativeLayout h5Layout;//互动商品外层布局
	private BridgeWebView h5WebView;//互动商品H5容器
	private TextView productNumText;//直播商品总数
	private ImageView menuArrow;//广播TV控件
	private TextView menuNameText;//广播控件
	private MenuInfo menuInfo;//广播数据结构
	private RelativeLayout toolBar;//工具栏容器
	private TextView unreadText;//未读消息提示
	private int unreadCount;//未读消息数目
	
	private boolean menuOpen = false;//广播TV是否开启
	private boolean firstMenu = true;//是否第一次设置广播
	/**
	 * Set only by the enterRoom success callback; leaveLive and the pause and resume hooks use it
	 * to decide whether the room is live for this user.
	 */
	private boolean roomEntered = false;//是否成功进入直播间
	/**
	 * Latched by showLivePlayer so the enter broadcast and audience-count fetch happen once, even
	 * if the player reports begin and first-frame events separately.
	 */
	private boolean joinReported = false;//是否成功加入直播间
	private boolean liveEnded = false;//直播是否结束
	/**
	 * Set when the player disconnects or reaches play end; an anchor-exit message arriving
	 * afterwards is then ignored, so the end page does not replace the failure dialog.
	 */
	private boolean streamError = false;
	// 获取直播间须要的权限列表（Android 13 起不再授予 WRITE_EXTERNAL_STORAGE，不申请）
	private String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
	? new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
	: new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	// 关闭连麦确认对话框
	private ConfirmDialog linkmicCloseDialog;
	
	/**
	 * EasyPermissions calls this method again by request code once every permission in the set is
	 * granted, which is how the grant path reaches requestPullData.
	 */
	@AfterPermissionGranted(2184)
	private void permissionJudge()
    {
        // When anything is missing, a rationale-themed request is raised and the result comes back
        // through onRequestPermissionsResult and the callbacks below.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            PermissionRequest.Builder builder =
                    new PermissionRequest.Builder(this, 2184, permissions);
            builder.setRationale(R.string.zhibo_permission_hint);
            builder.setTheme(R.style.PermissionAlertDialog);
            EasyPermissions.requestPermissions(builder.build());
        } else {
        	
        	requestPullData();//用户已经允许权限
        }
    }
	
	// 接收安卓返回事件
	@Override
	public void onBackPressed() {
		// Back behaves like the exit button: a confirm dialog while the show is on, a plain finish
		// once the end page is showing.
		exitPage();
	}
	
	/** 处理界面点击事件 */
	@Override
	public void onClick(View clickView) {
		// Single click dispatcher for every view registered with this activity in initViews and
		// showLivePlayer.
		switch (clickView.getId()) {
		// 退出直播间按钮
		case R.id.iv_exit: 
			exitPage();
			break;
		// 商品列表按钮
		case R.id.flay_product: 
			h5Layout.setVisibility(View.VISIBLE);
			// The goods list is loaded into the in-page H5 overlay, not a new screen; the current
			// time is appended as a query value so each open requests a fresh URL.
			String url = CommonUtil.getServerUrl() + "/h5fw/#/_react_/liveGoodList/" + liveItem.live_id + "?t=" + (new Date()).getTime();
			// Cookies are copied to the web view before loading, so the H5 page sees the same
			// session as the app.
			CommonUtil.syncCookies(this, h5WebView, url);
			h5WebView.loadUrl(url);
			break;
		// 优惠券按钮
		case R.id.iv_promotion: 
			Intent promotionIntent = new Intent(this, H5ContentActivity.class);
			promotionIntent.putExtra("url", CommonUtil.getServerUrl() + "/h5fw/#/_react_/liveGoodPromotion/" + liveItem.live_id + "?isFromApp=1");
			startActivity(promotionIntent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// 分享按钮
		case R.id.iv_share: 
			// Share is logged with type "1" and no like number before the share sheet opens.
			sendLiveLog("1",null);
			UiHelper.shareLive(this, liveItem);
			break;
		// 聊天屏未读消息提示
		case R.id.tv_unread: 
			clearUnread();
			break;
		// 打开弹幕按钮
		case R.id.iv_barrage: 
			if (barrageOn) {
				barrageOn = false;
				barrageButton.setImageResource(R.drawable.zhibo_danmu_off);
				// INVISIBLE rather than GONE keeps the list's space in the layout while hidden;
				// switching back on does not restore a hidden enter hint.
				msgListView.setVisibility(View.INVISIBLE);
				enterHintText.setVisibility(View.GONE);
			} else {
				barrageOn = true;
				barrageButton.setImageResource(R.drawable.zhibo_danmu_on);
				msgListView.setVisibility(View.VISIBLE);
			}
			break;
		// 摄像头开关
		case R.id.iv_linkmic_opencamera: 
    			// Only the flag and icon change here; the flag is read later when the link-mic is
    			// accepted and the local preview starts.
    			if (cameraOn) {
    				cameraOn = false;
    				cameraSwitch.setImageResource(R.drawable.setting_switch_off);
    			} else {
    				cameraOn = true;
    				cameraSwitch.setImageResource(R.drawable.setting_switch_on);
    			}
    			break;
		// 直播间文本消息输入按钮
		case R.id.tv_message_input: 
			UiHelper.showInputDialog(this, inputDialog);
		    break;
		// 直播间点赞按钮
		case R.id.flay_like: 
			// The heart animation plays on every tap, even when the limiter below refuses the tap.
			if (heartLayout != null) {
				heartLayout.addHeart();
			}
			
			// The limiter is created lazily on the first tap and then kept for the activity's
			// life.
			if (likeLimiter == null) {
				likeLimiter = new RateLimiter();
				likeLimiter.setLimit(2, 1);
			}
			
			// Only a tap the limiter grants is logged, broadcast as a praise command and added to
			// the local count, so rapid taps animate without flooding the room.
			if (likeLimiter.tryAcquire()) {
				sendLiveLog("2","1");
				liveRoom.sendRoomCustomMsg(String.valueOf(TCConstants.IMCMD_PRAISE), "", null);
				addLikeCount();
			}	
			break;
		// 广播TV展开按钮
		case R.id.tv_menuname: 
			// Toggles the broadcast panel between collapsed (arrow image hidden, "to open" icon)
			// and expanded (arrow visible, "to close" icon).
			if (menuOpen) {
				menuArrow.setVisibility(View.GONE);
				menuNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhibo_menu_toopen, 0);
				menuOpen = false;
			} else {
				menuArrow.setVisibility(View.VISIBLE);
				menuNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhibo_menu_toclose, 0);
				menuOpen = true;
			}
			break;
		// 广播点击事件
		case R.id.iv_menuclick: 
			Intent menuIntent = new Intent(context, H5ContentActivity.class);
			String menuUrl = menuInfo.getUrl();
			// A timestamp is appended with "&" when the URL already has a query, else with "?",
			// e.g. "/a?x=1" becomes "/a?x=1&t=<now>". An empty URL stays empty and only the server
			// address is opened.
			if (!TextUtils.isEmpty(menuUrl)) {
				if (menuUrl.contains("?")) {
					menuUrl = menuUrl + "&t=" + (new Date()).getTime();
				} else {
					menuUrl = menuUrl + "?t=" + (new Date()).getTime();
				}
			}

			menuIntent.putExtra("url", CommonUtil.getServerUrl() + menuUrl);
			startActivity(menuIntent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			// Records the click against the broadcast id, using pullHandler as the reply target.
			CommonUtil.recordStat(pullHandler, menuInfo.getId());
			break;
		// H5以外区域，点击关闭H5
		case R.id.h5_otherarea: 
			h5Layout.setVisibility(View.GONE);
			break;
		// 连麦申请接收连麦
		case R.id.tv_linkmic_accept: 
			linkmicLayout.setVisibility(View.GONE);
			
			// The own tile is tagged with the viewer's IM id, so a second accept while one is
			// pending does not add a duplicate tile.
			if (linkmicContainer.findViewWithTag(liveItem.im_id) == null) {
				View linkView = LayoutInflater.from(this).inflate(R.layout.zhibo_linkmic_item, null);
				linkView.setTag(liveItem.im_id);
				TextView linkmicName = (TextView) linkView.findViewById(R.id.tv_linkmic_name);
				linkmicName.setText(liveItem.im_name);
				linkmicContainer.addView(linkView);
				
				LinearLayout.LayoutParams attrs = (LinearLayout.LayoutParams) linkView.getLayoutParams();
				// Layout params exist only after addView, which is why the bottom margin is set
				// after adding the tile.
				attrs.setMargins(0, 0, 0, CommonUtil.dip2px(context, 12.0F));
			}
			
			// Link-mic handshake: request the anchor, and on acceptance start the local preview in
			// the own tile, then push to the accelerate push URL.
			liveRoom.requestJoinAnchor(liveItem.customer_data, new IMLVBLiveRoomListener.RequestJoinAnchorCallback() {

				@Override
				public void onAccept() {
					// The tile is looked up again because the callback may arrive after the
					// container was cleared by a timeout, error or kick; with no tile nothing is
					// started.
					final View linkmicView = linkmicContainer.findViewWithTag(liveItem.im_id);
					if (linkmicView != null) {
						linkmicView.findViewById(R.id.iv_linkmic_load).setVisibility(View.GONE);
						// The second argument is the negation of cameraOn, so the camera choice
						// made on the prompt decides how the preview starts; the mute image set
						// next covers the camera-off case.
						liveRoom.startLocalPreview(true, !cameraOn, (TXCloudVideoView) linkmicView.findViewById(R.id.txvideo_linkmic));
					    liveRoom.setCameraMuteImage(R.drawable.zhibo_pause_linkmic);
						liveRoom.joinAnchor(liveItem.accelerate_push_url, new IMLVBLiveRoomListener.JoinAnchorCallback() {
							
							@Override
							public void onSuccess() {
								// The close button stays hidden until the push succeeds, so a user
								// cannot end a link-mic that never started.
								linkmicView.findViewById(R.id.iv_linkmic_close).setVisibility(View.VISIBLE);
								//关闭连麦
								linkmicView.findViewById(R.id.iv_linkmic_close).setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View closeView) {
												linkmicCloseDialog = new ConfirmDialog(context, "", getString(R.string.zhibo_linkmic_close),
														ConfirmDialog.TYPE_TWO_BUTTONS, new ConfirmDialog.ButtonClickListener() {
													
													@Override
													public void onClick(View v) {
														switch (v.getId()) {
														case R.id.button1:
															linkmicCloseDialog.dismiss();
															stopLinkMic();
															break;
														case R.id.button2:
															linkmicCloseDialog.dismiss();
															break;
														default:
															break;
														}
													}
												});
												linkmicCloseDialog.show();
											}
								});
							}
							
							@Override
							public void onError(int errCode, String errInfo) {
								// A failed push tears down the tile and preview the same way a
								// user close or kick does.
								stopLinkMic();
            	    					Toast.makeText(ZhiboPlayActivity.this, "连麦失败："+errInfo, Toast.LENGTH_LONG).show();
							}
						});
					}
				}

				@Override
				public void onReject(String reason) {
					Toast.makeText(ZhiboPlayActivity.this, reason, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onTimeOut() {
					// Timeout and error both clear all tiles and tell the room with a link-mic
					// error command, so the anchor side learns the attempt ended.
					linkmicContainer.removeAllViews();
					liveRoom.sendRoomCustomMsg(String.valueOf(TCConstants.IMCMD_LINKMICERROR), "", null);
					Toast.makeText(ZhiboPlayActivity.this, "连麦超时", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(int errCode, String errInfo) {
					linkmicContainer.removeAllViews();
					liveRoom.sendRoomCustomMsg(String.valueOf(TCConstants.IMCMD_LINKMICERROR), "", null);
					Toast.makeText(ZhiboPlayActivity.this, "连麦错误:"+errCode+"&& errInfo:"+errInfo, Toast.LENGTH_LONG).show();
				}
				
			});
			break;
		// 连麦申请拒绝连麦
		case R.id.tv_linkmic_reject: 
			// Rejecting only hides the prompt; no message is sent to the anchor.
			linkmicLayout.setVisibility(View.GONE);
			break;
		// 直播结束页面退出按钮
		case R.id.iv_end_exit: 
			exitPage();
			break;
		default:
			break;
		}
	}
	
	// 接收界面生命周期，隐藏导航栏，保持屏幕一直亮起
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 隐藏状态栏,保持屏幕亮起
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window flags go in before super.onCreate because requestWindowFeature has to be called
		// before any content view is set.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	// 接收界面生命周期，销毁界面元素
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The room is exited and the shared room instance destroyed here, so a later screen gets a
		// fresh instance from sharedInstance.
		exitLiveRoom();
		anchorVideoView.onDestroy();
		MLVBLiveRoom.destroySharedInstance();
		// Pending hide timers are cancelled so their tasks cannot post view changes after
		// destruction.
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer = null;
		}

		if (hintTimer != null) {
			hintTimer.cancel();
			hintTimer = null;
		}

		if (enterTimer != null) {
			enterTimer.cancel();
			enterTimer = null;
		}
	}
	
	/** 接收生命周期，如果是已进入房间情况下，暂停推流 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pushing only matters during a link-mic, but the guard is just roomEntered; pausing a
		// pusher that never started is left to the room class.
		if (roomEntered) {
			if (liveRoom != null) {
				liveRoom.pausePusher();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
	
	/** 接收生命周期，如果是已进入房间情况下，开始推流 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (roomEntered) {
			if (liveRoom != null) {
				liveRoom.resumePusher();
			}
		}
		
		// If the H5 overlay is open when the user returns, for example from the coupon page, the
		// page is asked to reload through its JS handler; the reply is ignored.
		if (h5Layout.getVisibility() == View.VISIBLE) {
			h5WebView.callHandler("reloadByApp", "", new CallbackFunction() {
				
				@Override
				public void onResult(String resultData) {}
			});
		}
	}
	
	// 接收界面生命周期，隐藏导航栏等
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The immersive flags are applied again on every focus gain because the system clears them
		// when dialogs or other windows take focus.
		if (hasFocus) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}
	
	/** 获取直播间信息请求 */
	private void requestPullData() {
		// The reply goes to pullHandler; loading stays visible until a failure dialog or the first
		// playback frame hides it.
		FileLogger.logLive("get pulldata start:" + liveItem.live_id);
		showLoading("");
		ZhiboPullRequest request = new ZhiboPullRequest(pullHandler, liveItem.live_id);
		PlainRequestExecutor.getInstance().execute(request);
	}
	
	/**
	 * 根据直播间信息初始化播放器，进入直播间
	 */
	private void enterLiveRoom() {
		// Three early stops: not started, already ended, or no pull URL. Each shows failDialog,
		// and its only button leaves the page.
		if (TCConstants.LIVESTATE_NOT.equals(liveItem.live_status)) {
			hideLoading();
			failDialog.setMessage(getString(R.string.zhibo_notstart));
			failDialog.show();
			FileLogger.logLive("live not start");
		} else if (TCConstants.LIVESTATE_END.equals(liveItem.live_status)) {
			hideLoading();
			failDialog.setMessage(getString(R.string.zhibo_hasend));
			failDialog.show();
			FileLogger.logLive("live hava end");
		} else if (TextUtils.isEmpty(liveItem.pull_url)) {
			hideLoading();
			failDialog.setMessage(getString(R.string.zhibo_url_empty));
			failDialog.show();
			FileLogger.logLive("pull_url is empty");
		} else {
			// 构造用户登录信息
			LoginInfo loginInfo = new LoginInfo();
			// An app ID that cannot be parsed becomes 0, and that value goes into login as is.
			loginInfo.sdkAppID = CommonUtil.parseLong(liveItem.im_appid, 0);
			loginInfo.userID =  liveItem.im_id;
			loginInfo.userSig = liveItem.im_usersig;
			loginInfo.userName = liveItem.im_name;
			loginInfo.userAvatar = "";
			
			liveRoom.login(loginInfo, new IMLVBLiveRoomListener.LoginCallback() {
				@Override
				public void onError(int errCode, String errInfo) {
					hideLoading();
					failDialog.setMessage(String.format(getString(R.string.zhibo_fail_reason), "imlogin error:" + errCode + "&&" + errInfo));
					failDialog.show();
					FileLogger.logLive("live login errCode:" + errCode + " errInfo:" + errInfo);
				}

				@Override
				public void onSuccess() {
					// The room list is fetched after login but its contents are unused; only its
					// success gates enterRoom, and an error stops entry.
					liveRoom.getRoomList(0, 10000, new IMLVBLiveRoomListener.GetRoomListCallback() {

						@Override
						public void onError(int errCode, String errInfo) {
							hideLoading();
							failDialog.setMessage(String.format(getString(R.string.zhibo_fail_reason), "getroomlist error:" + errCode + "&&" + errInfo));
							failDialog.show();
							FileLogger.logLive("live getroomlist errCode:" + errCode + " errInfo:" + errInfo);
						}

						@Override
						public void onSuccess(ArrayList<RoomInfo> list) {
							liveRoom.enterRoom(liveItem.im_group_id, liveItem.pull_url, anchorVideoView, new IMLVBLiveRoomListener.EnterRoomCallback() {

								@Override
								public void onError(int errCode, String errInfo) {
									hideLoading();
									// Error 10010 gets the generic connect-failure text; other
									// codes show the code and info inside the fail-reason format.
									if (errCode == 10010) {
										failDialog.setMessage(getString(R.string.zhibo_connect_fail));
									} else {
										failDialog.setMessage(String.format(getString(R.string.zhibo_fail_reason), "enterRoom error:" + errCode + "&&" + errInfo));
									}
									failDialog.show();
									FileLogger.logLive("live enterRoom errCode:" + errCode + " errInfo:" + errInfo);
								}

								@Override
								public void onSuccess() {
									// The success path does not hide loading; the player's begin
									// or first-frame event does that in showLivePlayer.
									roomEntered = true;
								}
							});
						}
					});
				}
			});
		}
	}
	
	/** 重置聊天屏未读消息提示信息 */
	private void clearUnread() {
		// Hides the unread badge, zeroes the count and marks the adapter as at the bottom, so
		// later messages stop counting as unread.
		unreadText.setVisibility(View.GONE);
		unreadCount = 0;
		msgAdapter.notAtBottom = false;
		msgAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Static with a weak reference, so a reply arriving after the activity is gone is dropped
	 * instead of keeping the activity alive.
	 */
	private static class PullDataHandler extends Handler { 
        private WeakReference<ZhiboPlayActivity> activityRef; 
         
        private PullDataHandler(ZhiboPlayActivity activity) {
        	activityRef = new WeakReference<ZhiboPlayActivity>(activity);
        }

        // 处理直播间信息请求返回，填充界面数据
        @Override  
        public void dispatchMessage(Message msg) {  
        	ZhiboPlayActivity activity = activityRef.get();
            if (activity == null) {  
                return;
            }
            
            switch (msg.what) {
			case 29:
				HttpGetZbPullDataResponse response = (HttpGetZbPullDataResponse) msg.obj;
				if (response != null && response.isSuccess()) {
					// The server copy replaces the Intent copy of liveItem, so every later read
					// (IDs, URLs, counts) uses the fresh data.
					activity.liveItem = response.getData();
					try {
						// A non-numeric watch_num or like_num throws into the outer catch, which
						// skips the like count, notice and intro but still enters the room.
						activity.watchCount = Long.parseLong(activity.liveItem.watch_num);
						activity.likeCount = Integer.parseInt(activity.liveItem.like_num);
						UiHelper.setCountText(activity.likeNumText, activity.likeCount);
						
						if (!TextUtils.isEmpty(activity.liveItem.live_notice)) {
							try {
								JSONObject jsonData = new JSONObject();
								jsonData.put("m", activity.liveItem.live_notice);
								// The room's notice is wrapped in the same JSON shape as a pushed
								// notice, with "t" of 0, so it stays on screen until a later
								// notice replaces it.
								jsonData.put("t", String.valueOf(0));
								activity.showLiveNotice(jsonData.toString());
							} catch (Exception ex) {}
						}
						
						if (TextUtils.isEmpty(activity.liveItem.introduce)) {
							activity.introScroll.setVisibility(View.GONE);
						} else {
							activity.introScroll.setVisibility(View.VISIBLE);
							activity.introText.setText(activity.liveItem.introduce);
						}
					} catch (Exception ex) {}
					
					activity.enterLiveRoom();
					FileLogger.logLive("pulldata end suc");
				} else {
					activity.hideLoading();
					String errMsg = activity.getString(R.string.network_error);
					// The server's message is preferred; the generic network error is shown only
					// when there is no response or its message is empty.
					if (response != null && !TextUtils.isEmpty(response.getMessage())) {
						errMsg = response.getMessage();
					}
					activity.failDialog.setMessage(errMsg);
					activity.failDialog.show();
					FileLogger.logLive("pulldata end fail:" + errMsg);
				}
				break;
				
			default:
				break;
			}
        } 
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_zbroom;
	}

	@Override
	public void onRationaleAccepted(int requestCode)
	{
	}

	@Override
	public void onRationaleDenied(int requestCode)
	{
		// Declining the rationale ends the page, because the room is not entered without these
		// permissions.
		Toast.makeText(this, getString(R.string.zhibo_notallpermission_hint), Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms)
	{
		// 有权限被永久拒绝时提示并退出，否则重新申请权限
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, getString(R.string.zhibo_notallpermission_hint), Toast.LENGTH_SHORT).show();
            finish();
        } else {
        	permissionJudge();
        }
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms)
	{
	}

	/** 初始化界面元素，及播放器 */
	@Override
	public void initViews() {
		// initViews reads liveItem (cover, theme) right away, so initData must already have set
		// it.
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		
		anchorVideoView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);
		liveRoom = MLVBLiveRoom.sharedInstance(getApplicationContext());
		liveRoom.setListener(new IMLVBLiveRoomListener() {
			@Override
			public void onAnchorEnter(AnchorInfo anchorInfo) {
			  // Fires for other link-mic participants; the tag check keeps one tile per user ID
			  // even if the event repeats.
			  if (linkmicContainer.findViewWithTag(anchorInfo.userID) == null) {
				  View linkView = LayoutInflater.from(context).inflate(R.layout.zhibo_linkmic_item, null);
				  linkView.setTag(anchorInfo.userID);
				  TextView linkmicName = (TextView) linkView.findViewById(R.id.tv_linkmic_name);
				  linkmicName.setText(anchorInfo.userName);
				  linkmicContainer.addView(linkView);
				  
				  LinearLayout.LayoutParams attrs = (LinearLayout.LayoutParams) linkView.getLayoutParams();
				  attrs.setMargins(0, 0, 0, CommonUtil.dip2px(context, 12.0F));
				  
				  linkView.findViewById(R.id.iv_linkmic_load).setVisibility(View.GONE);
				  liveRoom.startRemoteView(anchorInfo, (TXCloudVideoView) linkView.findViewById(R.id.txvideo_linkmic), new IMLVBLiveRoomListener.PlayCallback() {
					  @Override
					  public void onBegin() {}
					  @Override
					  public void onError(int errCode, String errMsg) {
							// If the remote stream fails, the participant is kicked, and its tile
							// and view are removed so no dead tile remains.
							liveRoom.kickoutJoinAnchor(anchorInfo.userID);
							linkmicContainer.removeView(linkView);
					  		liveRoom.stopRemoteView(anchorInfo);
					  }
					  @Override
					  public void onEvent(int i, Bundle bundle) {}
				   });
			  }
			}
			
			@Override
			public void onAnchorExit(AnchorInfo anchorInfo) {
				// Tile removal tolerates a missing tile; stopRemoteView is called either way.
				View linkView = linkmicContainer.findViewWithTag(anchorInfo.userID);
				if (linkView != null) {
					linkmicContainer.removeView(linkView);
				}
				liveRoom.stopRemoteView(anchorInfo);
			}
			
			@Override
			public void onDebugLog(String s) {
			}
			
			@Override
			public void onError(int errorCode, String errorInfo, Bundle extraInfo) {
				// Player events and errors both arrive here; they are told apart by code, not by
				// the callback name.
				String playLog = "receive palyevent: " + errorCode + ", " + errorInfo;
				// Begin or first I-frame reveals the play UI only while the join is unreported, so
				// only the first such event reaches showLivePlayer.
				if ((!joinReported) && (errorCode == TXLiveConstants.PLAY_EVT_PLAY_BEGIN || errorCode == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME)) {
					FileLogger.logLive(playLog);
					showLivePlayer();
				} else if (errorCode == TXLiveConstants.PLAY_ERR_NET_DISCONNECT || errorCode == TXLiveConstants.PLAY_EVT_PLAY_END) {
					FileLogger.logLive(playLog);
					streamError = true;
					hideLoading();
					// After the show has ended, disconnect or play end is expected, so only the
					// flag and loading change and no dialog is shown.
					if (liveEnded) {
						return;
					}
					failDialog.setMessage(getString(R.string.zhibo_connect_fail));
					failDialog.show();
				}
			}
			
			@Override
			public void onWarning(int warningCode, String warningInfo, Bundle extraInfo) {
			}
			
			@Override
			public void onRoomDestroy(String roomID) {}
			
			@Override
			public void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String userCustomMsg) {
				addTextMessage(userName, userCustomMsg);
			}
			
			@Override
			public void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String userCustomMsg) {
				// Every custom command is a decimal string; a cmd that is not an integer throws
				// out of this callback.
				switch (Integer.parseInt(cmd)) {
					case TCConstants.IMCMD_PLAIN_TEXT:
						addTextMessage(userName, userCustomMsg);
						break;
					case TCConstants.IMCMD_ENTER_LIVE:
						onUserEnter(userName);
						break;
					case TCConstants.IMCMD_EXIT_LIVE:
						onUserExit(userName);
						break;
					case TCConstants.IMCMD_PRAISE:
						onRemoteLike();
						break;
					case TCConstants.IMCMD_SENDNOTICE:
						showLiveNotice(userCustomMsg);
						break;
					case TCConstants.IMCMD_TOSPEAK:
						enableSpeak(userCustomMsg);
						break;
					case TCConstants.IMCMD_SENDMENU:
						updateMenu(userCustomMsg);
						break;
					case TCConstants.IMCMD_ADDCART: 
						showCartHint(userCustomMsg);
						break;
                    case TCConstants.IMCMD_TOLINKMIC:
                    		onLinkMicAllowed(userID, userName, userCustomMsg);
                        break;
                    case TCConstants.IMCMD_NOTSPEAK: 
                    		showBlockedMessage(userName, userCustomMsg);		                    	
                        break;
                    case TCConstants.IMCMD_ANCHOREXIT:
                    		// If the stream has already failed, the failure dialog stays and the
                    		// end page is not shown.
                    		if (streamError) {
                    			break;
                    		}
                    		showLiveEnded();
                        break;
                    case TCConstants.IMCMD_SAHUA:
                    		showFlowerAnimation();
                        break;
                    case TCConstants.IMCMD_GUZHANG:
                    		showFaultAnimation();
                        break;
					default:
						break;
				}
			}
			
			@Override
			public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
				
			}

			@Override
			public void onRequestRoomPK(AnchorInfo anchorInfo) {

			}

			@Override
			public void onQuitRoomPK(AnchorInfo anchorInfo) {

			}

			@Override
			public void onKickoutJoinAnchor() {
				// A kick by the anchor tears down the local link-mic exactly like a user close.
				stopLinkMic();
			}
			
			@Override
			public void onAudienceEnter(AudienceInfo audienceInfo) {
				
			}
			
			@Override
			public void onAudienceExit(AudienceInfo audienceInfo) {
				
			}
		});
		
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		coverImage.setVisibility(View.VISIBLE);
		// The cover is shown until the first frame arrives, then showLivePlayer hides it;
		// showLiveEnded shows it again behind the end page.
		GlideHelper.with(this).load(liveItem.cover_picture).placeholder(R.drawable.dhcloud_welcome).into(coverImage);
		
		exitButton = (ImageView) findViewById(R.id.iv_exit);
		exitButton.setOnClickListener(this);

		endLayout = (LinearLayout) findViewById(R.id.lay_end);
		endLayout.setVisibility(View.GONE);
		
		findViewById(R.id.iv_end_exit).setOnClickListener(this);

		TextView endName = (TextView) findViewById(R.id.tv_end_name);
		endName.setText(liveItem.theme_content);
		endHead = (ImageView) findViewById(R.id.iv_end_head);
		endAnchor = (TextView) findViewById(R.id.tv_end_anchor);
		
		ViewPager contentPager = (ViewPager) findViewById(R.id.vp_content);
		List<View> pageList = new ArrayList<View>();
		View introPage = LayoutInflater.from(this).inflate(R.layout.zhibo_intro_layout, null);
		pageList.add(introPage);
		View playPage = LayoutInflater.from(this).inflate(R.layout.zhibo_play_layout, null);
		pageList.add(playPage);
		PageAdapter pageAdapter = new PageAdapter(pageList);
		contentPager.setAdapter(pageAdapter);
		// Page 0 is the intro and page 1 the player; starting on page 1 lets the viewer swipe back
		// to read the intro.
		contentPager.setCurrentItem(1); 
		
		introScroll = (ScrollView) introPage.findViewById(R.id.sv_intro);
		introText = (TextView) introPage.findViewById(R.id.tv_intro);
		
		personsText = (TextView) playPage.findViewById(R.id.tv_persons);
		personsText.setVisibility(View.GONE);
		
		noticeLayout = (LinearLayout) playPage.findViewById(R.id.lay_noticehint);
		noticeText = (TextView) playPage.findViewById(R.id.tv_noticehint);
		
		cartHintLayout = (LinearLayout) playPage.findViewById(R.id.lay_carthint);
		cartHintLayout.setVisibility(View.GONE);
		cartHintText = (TextView) playPage.findViewById(R.id.tv_carthint);
		enterHintText = (TextView) playPage.findViewById(R.id.tv_comehint);
		
		promotionButton = (ImageView) playPage.findViewById(R.id.iv_promotion);
		
		unreadText = (TextView) playPage.findViewById(R.id.tv_unread);
		unreadText.setOnClickListener(this);
		
		toolBar = (RelativeLayout) playPage.findViewById(R.id.rlay_tool_bar);
		// The toolbar stays hidden until playback begins, so likes, chat and sharing are
		// unavailable before the stream shows.
		toolBar.setVisibility(View.GONE);
		
		inputText = (TextView) playPage.findViewById(R.id.tv_message_input);
		inputText.setOnClickListener(this);
		
		playPage.findViewById(R.id.iv_share).setOnClickListener(this);
		
		barrageButton = (ImageView) playPage.findViewById(R.id.iv_barrage);
		barrageButton.setOnClickListener(this);
		
		playPage.findViewById(R.id.flay_like).setOnClickListener(this);
		likeNumText = (TextView) playPage.findViewById(R.id.tv_likenum);
		
		productLayout = (FrameLayout) playPage.findViewById(R.id.flay_product);
		productLayout.setOnClickListener(this);
		productLayout.setVisibility(View.GONE);
		productNumText = (TextView) playPage.findViewById(R.id.tv_productnum);
		
		menuArrow = (ImageView) playPage.findViewById(R.id.iv_menuclick);
		menuArrow.setOnClickListener(this);
		menuNameText = (TextView) playPage.findViewById(R.id.tv_menuname);
		menuNameText.setOnClickListener(this);
		
		inputDialog = new InputDialog(this, R.style.InputDialog);
		inputDialog.setOnSendListener(new InputDialog.OnSendListener() {

			@Override
			public void onSend(String message, boolean onlyCart) {
				// The cart-only flag from the dialog is ignored; every send goes out as plain room
				// text.
				sendTextMessage(message);
			}
		});
		
		msgListView = (ListView) playPage.findViewById(R.id.im_msg_listview);
		// The chat list starts hidden and is shown by showLivePlayer; the barrage toggle also
		// flips its visibility.
		msgListView.setVisibility(View.INVISIBLE);
		msgAdapter = new MessageAdapter(this, msgListView, messages);
		msgAdapter.setOnClearListener(new MessageAdapter.OnClearListener() {			
			@Override
			public void onClear() {
				clearUnread();
			}
		});
		msgListView.setAdapter(msgAdapter);

		heartLayout = (TCHeartLayout) playPage.findViewById(R.id.heart_layout);
		
		h5Layout = (RelativeLayout) playPage.findViewById(R.id.rlay_h5product);
		h5Layout.setVisibility(View.GONE);
		playPage.findViewById(R.id.h5_otherarea).setOnClickListener(this);
		h5WebView = (BridgeWebView) playPage.findViewById(R.id.h5_webView);
		
		linkmicContainer = (LinearLayout) playPage.findViewById(R.id.lay_linkmic_content);
		
		linkmicLayout = (LinearLayout) playPage.findViewById(R.id.lay_linkmic);
		cameraSwitch = (ImageView) playPage.findViewById(R.id.iv_linkmic_opencamera);
		cameraSwitch.setOnClickListener(this);
		playPage.findViewById(R.id.tv_linkmic_reject).setOnClickListener(this);
		playPage.findViewById(R.id.tv_linkmic_accept).setOnClickListener(this);
		
		// The fail dialog's single button always leaves and finishes the page, so every error that
		// shows it ends the session.
		failDialog = new ConfirmDialog(this, "", ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button3:
					failDialog.dismiss();
					leaveLive(true, true);
					break;
				default:
					break;
				}
			}
		});
		
		exitDialog = new ConfirmDialog(this, "", getString(R.string.zhibo_end_confirm),
				ConfirmDialog.TYPE_TWO_BUTTONS, new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button1:
					exitDialog.dismiss();
					leaveLive(true, true);
					break;
				case R.id.button2:
					exitDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		
		// Called last so all views and dialogs exist before the permission path can start the
		// request and its callbacks.
		permissionJudge();
	}

	/**
	 * 接收"故障"消息，展示震动幕布
	 */
	public void showFaultAnimation() {
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.root);
		
		// The overlay is found by tag on the root layout, so it is inflated once and reused by
		// later fault messages.
		guzhangView = layout.findViewWithTag("guzhang");
		
		if (guzhangView == null) {
		  guzhangView = LayoutInflater.from(this).inflate(R.layout.zhibo_guzhang_layout, null);
		  guzhangView.setTag("guzhang");
		  RelativeLayout.LayoutParams attr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		  layout.addView(guzhangView, attr);
		  guzhangView.setVisibility(View.GONE);
		}
		
		// A fault message arriving while the overlay is visible is ignored, which keeps only one
		// shake timer running.
		if (guzhangView.getVisibility() != View.VISIBLE) {
			guzhangView.setVisibility(View.VISIBLE);
		} else {
			return;
		}
		
		shakeCount = 0;
		final Timer timer = new Timer();
		// Every 300 ms the image turns a further 30 degrees: tick 1 at 0 ms gives 30, tick 13 at
		// 3600 ms gives 390 and passes the limit of 12, which cancels the timer and hides the
		// overlay.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The count is changed on the timer thread, but the rotation is captured in a
				// final local before being posted, so the UI applies that tick's value.
				shakeCount ++;
				final int rotation = shakeCount * 30;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						guzhangView.findViewById(R.id.iv_guzhang_caitiao).setRotation(rotation);
					}
				});
				if (shakeCount > 12) {
					timer.cancel();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							guzhangView.setVisibility(View.GONE);
						}
					});
				}
			}
		}, 0, 300);
		
	}
	
	/**
	 * 接收"点赞"消息，点赞数目加一
	 */
	public void onRemoteLike() {
		// 点赞动画
		if (heartLayout != null) {
			// A remote like animates and counts locally but is not logged or broadcast, unlike a
			// local tap.
			heartLayout.addHeart();
		}
		
		addLikeCount();
	}
	
	/**
	 * 接收"撒花"消息，展示撒花动画
	 */
	public void showFlowerAnimation() {
		  RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.root);

		  // The flower view is created once by tag, and each later message just restarts its
		  // animation.
		  ScatterFlowerView sahuaView = (ScatterFlowerView) layout.findViewWithTag("sahua");
		  
		  if (sahuaView == null) {
		    sahuaView = new ScatterFlowerView(this, R.drawable.zhibo_sahuaicon);
		    sahuaView.setTag("sahua");
		    RelativeLayout.LayoutParams attr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		    layout.addView(sahuaView, attr);
		  }
		  
		  sahuaView.startAnimation();
	}
	
	/**
	 * 接收"小提示"消息，展示小提示内容
	 * @param data
	 */
	public void showCartHint(String data) {
		try {
			// Payload is JSON with the text under "m"; the same shape is sent by the H5
			// sendLiveMessage handler. Bad JSON or an empty "m" changes nothing.
			JSONObject jsonData = new JSONObject(data);
			String hintContent = jsonData.optString("m");
			if (!TextUtils.isEmpty(hintContent)) {
				cartHintLayout.setVisibility(View.VISIBLE);
				cartHintText.setText(hintContent);
				// Focus is requested so the hint text can take focus; the notice text does the
				// same.
				cartHintText.requestFocus();
				cartHintText.requestFocusFromTouch();
				
				// Each new hint cancels the old timer, so the hint hides 10 seconds after the
				// latest hint, not the first.
				if (hintTimer != null) {
					hintTimer.cancel();
					hintTimer = null;
				}
				
				hintTimer = new Timer();
				hintTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								cartHintLayout.setVisibility(View.GONE);
							}
						});
					}
				}, 10 * 1000);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 接收"用户进入"消息，更新直播间人数，展示用户进入提示（仅当弹幕开启）
	 * @param nickname
	 */
	public void onUserEnter(String nickname) {
		// The count is local and only adjusted by events; showLivePlayer resets it from the
		// audience list.
		watchCount ++;
		updateWatchCount();
		
		if (barrageOn) {
			enterHintText.setText(nickname + " " + getString(R.string.zhibo_user_enterhint));
			enterHintText.setVisibility(View.VISIBLE);
			
			// Enter and exit share one timer, so the hint hides 10 seconds after the most recent
			// join or leave.
			if (enterTimer != null) {
				enterTimer.cancel();
				enterTimer = null;
			}
			
			enterTimer = new Timer();
			enterTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							enterHintText.setVisibility(View.GONE);
						}
					});
				}
			}, 10 * 1000);
		}
	}

	
	/**
	 * 接收"用户退出"消息，更新直播间人数，展示用户退出提示（仅当弹幕开启）
	 * @param nickname
	 */
	public void onUserExit(String nickname) {
		// An exit never takes the count below 0; a value at or below 0, including -1 from an empty
		// audience list, is set to 0.
		if (watchCount > 0) {
			watchCount --;
		} else {
			watchCount = 0;
		}
		updateWatchCount();
		
		if (barrageOn) {
			enterHintText.setText(nickname + " " + getString(R.string.zhibo_user_exithint));
			enterHintText.setVisibility(View.VISIBLE);
			
			if (enterTimer != null) {
				enterTimer.cancel();
				enterTimer = null;
			}
			
			enterTimer = new Timer();
			enterTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							enterHintText.setVisibility(View.GONE);
						}
					});
				}
			}, 10 * 1000);
		}
	}
	 
	/**
	 * 接收"广播"消息，重置广播内容和链接，仅第一次接收广播消息时展示广播（展开状态）
	 * @param data
	 */
	public void updateMenu(String data) {
		try {
			// Keys: "u" URL, "n" name, "d" id; missing keys become empty strings through
			// optString. The iv_menuclick handler reads this object.
			menuInfo = new MenuInfo();
			JSONObject jsonObject = new JSONObject(data);
			menuInfo.setUrl(jsonObject.optString("u"));
			menuInfo.setName(jsonObject.optString("n"));
			menuInfo.setId(jsonObject.optString("d"));
			
			menuNameText.setText(menuInfo.getName());
			
			// Only the first broadcast reveals the panel and opens it; later ones just replace
			// text and link and keep the user's open or closed state.
			if (firstMenu) {
				firstMenu = false;
				menuNameText.setVisibility(View.VISIBLE);
				menuArrow.setVisibility(View.VISIBLE);
				menuNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhibo_menu_toclose, 0);
				menuOpen = true;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Each timer handles one kind of hint and is replaced when that hint is shown again; onDestroy
	 * cancels all three.
	 */
	private Timer noticeTimer;
	private Timer hintTimer;
	private Timer enterTimer;
	private ScrollView introScroll;
	private TextView introText;
	private int likeCount;//点赞总数
	
	/**
	 * 接收"直播公告"消息，展示直播公告
	 * @param data
	 */
	public void showLiveNotice(String data) {
		try {
			JSONObject jsonData = new JSONObject(data);
			// Same JSON shape as other notices: "m" text, "t" display seconds. Empty text leaves
			// the current notice as it is.
			String noticeText = jsonData.optString("m");
			String durationText = jsonData.optString("t");
			
			if (!TextUtils.isEmpty(noticeText)) {
				noticeLayout.setVisibility(View.VISIBLE);
				this.noticeText.setText(noticeText);
				this.noticeText.requestFocus();
				this.noticeText.requestFocusFromTouch();
				
				if (noticeTimer != null) {
					noticeTimer.cancel();
					noticeTimer = null;
				}
				
				// 展示时长为0时公告一直显示
				int duration = CommonUtil.parseInt(durationText, 60);
				if (duration == 0) {
					return;
				}
				noticeTimer = new Timer();
				noticeTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								noticeLayout.setVisibility(View.GONE);
							}
						});
					}
				}, duration*1000);
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * 接收"解除禁言"消息，更换本人输入框为可输入状态
	 * @param data
	 */
	public void enableSpeak(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// "d" carries the target user ID; only a match with this viewer's IM id re-enables
			// input, and "m" is read but unused.
			String userId = jsonObject.optString("d");
			String userName = jsonObject.optString("m");
			
			if (liveItem.im_id.equals(userId)) {
				inputText.setText(getString(R.string.zhibo_tosend));
				inputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				inputText.setEnabled(true);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 发送文本消息
	 * @param message
	 */
	public void sendTextMessage(final String message) {
		liveRoom.sendRoomTextMsg(message, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
			
			@Override
			public void onError(int errCode, String errInfo) {
				// The group mute error gets its own message; every other error gets a generic
				// send-failure message, and both are logged.
				if (errCode == V2TIMManager.ERR_SVR_GROUP_SHUTUP_DENY) {
					Toast.makeText(context, context.getString(R.string.zhibo_msg_notcansend), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.zhibo_sendtext_fail), Toast.LENGTH_SHORT).show();
				}
				FileLogger.logLive("sendGroupTextMessage error:" + errCode + "&&" + errInfo);
			}
			
			@Override
			public void onSuccess() {
				// The message is echoed locally only after the server accepts it, labelled with
				// the self sender name instead of the user's nickname.
				TCChatEntity chatEntity = new TCChatEntity();
				chatEntity.setSenderName(getString(R.string.zhibo_user_self));
				chatEntity.setContent(message);
				chatEntity.setType(TCConstants.TEXT_TYPE);
				addChatEntity(chatEntity);
			}
		});
	}

	// 接收Intent传入的直播间信息
	@Override
	public void initData() {
		// The handler is created here, before initViews, because the permission path in initViews
		// can start the request that needs it.
		pullHandler = new PullDataHandler(this);
		liveItem = (ZhiboItem) getIntent().getSerializableExtra("zhiboitem");		
	}
	
	/**
	 * 追加文本消息
	 * @param nickname
	 * @param content
	 */
	public void addTextMessage(String nickname, String content) {
		TCChatEntity chatEntity = new TCChatEntity();
		chatEntity.setSenderName(nickname);
		chatEntity.setContent(content);
		chatEntity.setType(TCConstants.TEXT_TYPE);
		addChatEntity(chatEntity);
	}	
	
	/**
	 * 直播间用户离开直播间
	 * @param showConfirm
	 */
	private void leaveLive(boolean showConfirm, final boolean finishActivity) {
		// Inside the room an exit command is broadcast first, and the room is left on success and
		// on error alike, so a failed send never keeps the user in.
		if (roomEntered) {
			// showConfirm only controls the loading spinner here; no dialog is shown from this
			// method.
			if (showConfirm) {
				showLoading("");
			}
			liveRoom.sendRoomCustomMsg(String.valueOf(TCConstants.IMCMD_EXIT_LIVE), "", new IMLVBLiveRoomListener.SendRoomCustomMsgCallback() {
				
				@Override
				public void onSuccess() {
					hideLoading();
					exitLiveRoom();
					if (finishActivity) {
						finish();
					}
				}
				
				@Override
				public void onError(int i, String s) {
					hideLoading();
					exitLiveRoom();
					if (finishActivity) {
						finish();
					}
				}
			});
		} else {
			// Not entered: exitRoom is still called, and exitLiveRoom swallows any exception from
			// it.
			exitLiveRoom();
			if (finishActivity) {
				finish();
			}
		}
	}
	
	/**
	 * 接收"禁言"消息，展示禁言提示（仅本人禁言时），禁用本人输入框禁用（仅本人禁言时）
	 * @param data
	 */
	public void showBlockedMessage(String senderName, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String userId = jsonObject.optString("d");
			String userContent = jsonObject.optString("m");
			
			// When this viewer is the target, a muted line is added and input is disabled; for
			// others, their text is shown only when "m" is non-empty.
			if (liveItem.im_id.equals(userId)) {
				TCChatEntity chatEntity = new TCChatEntity();
				chatEntity.setSenderName(senderName);
				chatEntity.setContent(getString(R.string.zhibo_msg_notcansend));
				chatEntity.setType(TCConstants.MEMBER_NOTSPEAK);
				addChatEntity(chatEntity);
				disableSpeak();
			} else if (!TextUtils.isEmpty(userContent)) {
				TCChatEntity chatEntity = new TCChatEntity();
				chatEntity.setSenderName(senderName);
				chatEntity.setContent(userContent);
				chatEntity.setType(TCConstants.MEMBER_NOTSPEAK);
				addChatEntity(chatEntity);
			}
		} catch (Exception e) {}
		
		
	}
	
	/** 设置界面元素为禁言状态 */
	private void disableSpeak() {
		// The input field becomes a disabled hint with a mute icon; enableSpeak reverses all three
		// changes.
		inputText.setText(getString(R.string.zhibo_hint_notspeak));
		inputText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zhibo_notspeak, 0, 0, 0);
		inputText.setEnabled(false);
	}

	/**
	 * 接收"连麦申请批准"消息 ，展示连麦提示，重置直播端连麦摄像头开关为开启状态
	 * @param data
	 */
	public void onLinkMicAllowed(String userID, String nickname, String data) {
		try {	
			JSONObject jsonObject = new JSONObject(data);
			String userId = jsonObject.optString("d");
			// The prompt appears only when "d" is this viewer's IM id, and the camera switch is
			// reset to on for each new invitation.
			if (liveItem.im_id.equals(userId)) {
				linkmicLayout.setVisibility(View.VISIBLE);
				
				cameraOn = true;
				cameraSwitch.setImageResource(R.drawable.setting_switch_on);
			}
		} catch (Exception e) {}
	}
	
	/** 停止连麦 */
	private void stopLinkMic() {
		// Teardown order: tiles first, then local preview, then the link-mic quit; the quit result
		// is ignored either way.
		linkmicContainer.removeAllViews();
		liveRoom.stopLocalPreview();
		liveRoom.quitJoinAnchor(new IMLVBLiveRoomListener.QuitAnchorCallback() {
			@Override
			public void onSuccess() {}
			
			@Override
			public void onError(int i, String s) {
				
			}
		});
	}
	
	/** 点赞数目加一 */
	private void addLikeCount() {
		// likeCount is shared by local taps, remote praise and the server's initial value set in
		// PullDataHandler.
		likeCount += 1;
		UiHelper.setCountText(likeNumText, likeCount);
	}
	
	/**
	 * 追加聊天内容
	 * @param entity
	 */
	private void addChatEntity(final TCChatEntity entity) {
		// Room callbacks can run off the main thread, so list changes and the adapter update are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Past 1000 entries the entries at positions 0 to 99 are removed before appending,
				// which keeps chat history bounded.
				if (messages.size() > 1000) {
					List<TCChatEntity> subMessages = messages.subList(0, 100);
					messages.removeAll(subMessages);
				}
				messages.add(entity);
				
				// While the user is scrolled up, the badge shows for any entry, but only text
				// entries raise the unread count.
				if (msgAdapter.notAtBottom) {//如果未滚至末尾
					if (entity.getType() == TCConstants.TEXT_TYPE) {
						unreadCount += 1;
					}
					
					unreadText.setVisibility(View.VISIBLE);
					unreadText.setText(String.format(getString(R.string.zhibo_unread_msg), String.valueOf(unreadCount)));
				}
				
				msgAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 更新观众数量界面显示 */
	private void updateWatchCount() {
		// The text is always updated, but the label shows only for a positive count, so 0 or a
		// negative value stays hidden.
		personsText.setText(String.format(getString(R.string.zhibo_watchnum), "" + watchCount));
		if (watchCount > 0) {
			personsText.setVisibility(View.VISIBLE);
		} else {
			personsText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 收到首帧播放事件，通知加入直播间并加载观看人数，展示直播界面
	 */
	private void showLivePlayer(){
		// Guarded again by joinReported, so the enter broadcast and audience query run once even
		// if this is reached twice.
		if (!joinReported) {
			joinReported = true;
			liveRoom.sendRoomCustomMsg(String.valueOf(TCConstants.IMCMD_ENTER_LIVE), "", new IMLVBLiveRoomListener.SendRoomCustomMsgCallback() {
				@Override
				public void onSuccess() {
					liveRoom.getAudienceList(new IMLVBLiveRoomListener.GetAudienceListCallback() {
						@Override
						public void onSuccess(ArrayList<AudienceInfo> arrayList) {
							// The list is reduced by one, e.g. 5 members shows 4; null gives 0, an
							// empty list gives -1, and updateWatchCount hides both.
							watchCount = arrayList != null ? arrayList.size() - 1 : 0;
							updateWatchCount();
						}

						@Override
						public void onError(int i, String s) {}
					});
				}

				@Override
				public void onError(int i, String s) {
				    // If the enter broadcast fails because the group has muted this user, input is
				    // disabled right away; the audience count is still fetched.
				    if (i == V2TIMManager.ERR_SVR_GROUP_SHUTUP_DENY) {
				    	disableSpeak();
				    }
				    
					liveRoom.getAudienceList(new IMLVBLiveRoomListener.GetAudienceListCallback() {
						@Override
						public void onSuccess(ArrayList<AudienceInfo> arrayList) {
							watchCount = arrayList != null ? arrayList.size() - 1 : 0;
							updateWatchCount();
						}

						@Override
						public void onError(int i, String s) {}
					});
				}
			});
		}
		
		hideLoading();
      
		toolBar.setVisibility(View.VISIBLE);
		// Goods and coupon buttons appear only for counts above 0; an unparsable count counts as
		// 0.
		if (CommonUtil.parseInt(liveItem.product_num, 0) > 0) {
			productLayout.setVisibility(View.VISIBLE);
		}
		if (CommonUtil.parseInt(liveItem.promotion_num, 0) > 0) {
			promotionButton.setVisibility(View.VISIBLE);
			promotionButton.setOnClickListener(this);
		}
		msgListView.setVisibility(View.VISIBLE);
		coverImage.setVisibility(View.GONE);
		// 更新主播头像昵称
		GlideHelper.with(this).load(liveItem.anchor_face).placeholder(R.drawable.head_default).into(endHead);
		endAnchor.setText(liveItem.anchor_name);
		// Bridge setup and the two JS handlers are registered here, not at creation, so the web
		// view is prepared only once playback has begun.
		WebViewBridge.setupWebView(this, h5WebView);
		WebViewBridge.registerJsHandlers(this, h5WebView);
		
		h5WebView.registerHandler("closeWindow", new MessageHandler() {
			
			@Override
			public void handle(String data, CallbackFunction jsCallback) {
				h5Layout.setVisibility(View.GONE);
			}
		});
		h5WebView.registerHandler("sendLiveMessage", new MessageHandler() {

			@Override
			public void handle(String data, CallbackFunction jsCallback) {
				try {
					JSONObject json = new JSONObject(data);
					String content = json.optString("content");
					// The H5 page can push a cart hint to the whole room through the "content"
					// key, and can update the goods badge through "productnum".
					String product = json.optString("productnum");
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonData = new JSONObject();
						jsonData.put("m", content);
						
						// Wrapped as {"m": content} so receivers' showCartHint can read it; note
						// the sender does not show the hint to itself.
						liveRoom.sendRoomCustomMsg(String.valueOf(TCConstants.IMCMD_ADDCART), jsonData.toString(), null);
					}
					
					if (!TextUtils.isEmpty(product)) {
						productNumText.setText(product);
						productNumText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	/**
	 * 接收"直播结束"消息，停止直播，展示直播结束页面
	 */
	private void showLiveEnded() {
		// liveEnded is set first, so the stop or disconnect events that follow leaveLive do not
		// open the failure dialog.
		liveEnded = true;
		// The activity is kept open (no finish) so the end page with anchor name and avatar stays
		// on screen until the user exits.
		leaveLive(false, false);//离开直播
		exitButton.setVisibility(View.GONE);
		personsText.setVisibility(View.GONE);
		toolBar.setVisibility(View.GONE);
		msgListView.setVisibility(View.INVISIBLE);
		coverImage.setVisibility(View.VISIBLE);
		endLayout.setVisibility(View.VISIBLE);
	}
	
	/** 退出直播间 */
	private void exitLiveRoom() {
		try {
			// exitRoom is called with a null callback, and any exception is swallowed, so this is
			// safe to call twice from leaveLive and onDestroy.
			liveRoom.exitRoom(null);
		} catch (Exception ex) {}
	}
	
	/**
	 * 页面退出调用
	 */
	private void exitPage() {
		// Once the show has ended there is nothing to leave, so the page closes without a confirm
		// dialog.
		if (liveEnded) {
			finish();
		} else {
			exitDialog.show();
		}
	}
	
	
	/**
	 * 发送用户行为记录请求
	 * @param type 行为类型
	 * @param likeNum 点赞数
	 */
	private void sendLiveLog(String type, String likeNum) {
		// The reply goes to pullHandler, whose dispatcher ignores anything but message 29; share
		// passes "1" with no count, and a like passes "2" with "1".
		LiveLogRequest request = new LiveLogRequest(pullHandler, type, liveItem.live_id, likeNum);
		PlainRequestExecutor.getInstance().execute(request);
	}
}
