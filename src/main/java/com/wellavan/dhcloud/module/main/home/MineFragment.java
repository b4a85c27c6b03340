/*
 * Shows the signed-in user's account page and routes each tap to another screen. The page holds
 * the phone number, score, check-in state, certification rows, gift card entry and three
 * order-count badges. Most taps open H5ContentActivity with a url built from
 * CommonUtil.getServerUrl() plus a fixed route, settings and about open native activities, and
 * logout goes through a confirmation dialog. The fragment requests no data itself: onResume asks
 * the MainActivity host for fresh data, and the public setters update the views. initData must run
 * before initViews, and every setter needs the views that initViews binds.
 */
package com.wellavan.dhcloud.module.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.mine.AboutUsActivity;
import com.wellavan.dhcloud.module.mine.SettingListActivity;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;
import com.wellavan.dhcloudksffbm.R;
import app.support.util.CommonUtil;

/**
 * 我的Fragment
 *
 */
public class MineFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Rows and text views below are all looked up in initViews; the clickable ones share this
	 * fragment's onClick, so each view id here must also appear as a case there.
	 */
	private RelativeLayout addressLayout;// 地址管理
	private RelativeLayout ticketLayout;// 我的券
	private RelativeLayout giftCardLayout;// 礼品卡
	private RelativeLayout aboutUsLayout;// 关于我们
	private RelativeLayout companyCertLayout;//公司认证
	private RelativeLayout personCertLayout;//个人认证
	private TextView phoneText;// 手机号
	private TextView checkInText;// 签到状态
	private TextView scoreText;// 我的积分
	private ImageView companyCertIcon;// 公司认证状态
	private ImageView personCertIcon;// 个人认证状态
	private ImageView settingIcon;// 设置列表

	private TextView logoutText;// 退出登录
	private TextView viewAllText;// 全部订单

	private LinearLayout toBeConfirmedLayout;// 待确认订单
	/**
	 * Badge for the pending-confirmation count; setOrderCounts fills it and hides it at zero. The
	 * enclosing layout, not this text, takes the tap.
	 */
	private TextView toBeConfirmedCount;
	private LinearLayout toBeDeliveredLayout;// 待发货订单
	private TextView toBeDeliveredCount;
	private LinearLayout toBeReceivedLayout;// 待收货订单
	private TextView toBeReceivedCount;

	/**
	 * Filled from CommonUtil.getMobile() in initData and refreshPhone, and that same value is what
	 * phoneText displays.
	 */
	private String phone;
	private ConfirmDialog logoutDialog;

	/**
	 * The dialog is kept in a field so the anonymous listener can dismiss it; calling this again
	 * replaces the reference. button1 clears the saved token and logs out through the host (login
	 * screen) before dismissing, while button2 only dismisses.
	 */
	private void showLogoutDialog() {
		logoutDialog = new ConfirmDialog(getActivity(), "",
				getString(R.string.confirm_logout), ConfirmDialog.TYPE_TWO_BUTTONS,
				new ConfirmDialog.ButtonClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.button1:
								// The saved token is emptied before the host's logout is called;
								// the cast requires the host to be MainActivity.
								CommonUtil.setToken("");
								((MainActivity) getActivity()).logout();
								logoutDialog.dismiss();
								break;
							case R.id.button2:
								logoutDialog.dismiss();
								break;
						}
					}
				});
		logoutDialog.setConfirmText(getString(R.string.ok));
		logoutDialog.setCancelText(getString(R.string.cancel));
		logoutDialog.show();
	}

	/**
	 * A null or empty score is formatted as "0" through the same myscore pattern.
	 */
	public void setScore(String score) {
		// Both branches set VISIBLE, so the text is shown after every call. For example "120" is
		// formatted into myscore as is, while null or "" gives the same text as "0".
		if(!TextUtils.isEmpty(score)){
			scoreText.setText(String.format(getString(R.string.myscore), score));
			scoreText.setVisibility(View.VISIBLE);
		}else{
			scoreText.setText(String.format(getString(R.string.myscore), "0"));
			scoreText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * initViews copies phone into phoneText, so this value must be read before the views are bound.
	 */
	@Override
	protected void initData() {
		phone = CommonUtil.getMobile();
	}

	@Override
	public void initViews() {
		// Each clickable view gets this fragment as its listener, and onClick tells them apart by
		// view id. Every lookup relies on rootView already being inflated when initViews runs.
		addressLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_mine_rl_address);
		addressLayout.setOnClickListener(this);
		ticketLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_mine_rl_myticket);
		ticketLayout.setOnClickListener(this);
		giftCardLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_mine_rl_giftcard);
		giftCardLayout.setOnClickListener(this);

		aboutUsLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_mine_rl_aboutUs);
        aboutUsLayout.setOnClickListener(this);

		companyCertLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_mine_rl_companycert);
		companyCertLayout.setOnClickListener(this);

		personCertLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_mine_rl_personcert);
		personCertLayout.setOnClickListener(this);

		// The two status icons get no listener; only setCompanyCertState and setPersonCertState
		// give them images.
		companyCertIcon = (ImageView)rootView.findViewById(R.id.fragment_mine_iv_state);
		personCertIcon = (ImageView)rootView.findViewById(R.id.fragment_mine_iv_personlstate);

		phoneText = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_phonenum);
		// Shows the value captured by initData; refreshPhone replaces it later.
		phoneText.setText(phone);
		checkInText = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_qiandaostate);
		// The check-in text is clickable, but setCheckInState disables it once the state is "1",
		// so the signIn case in onClick fires only while the user has not checked in.
		checkInText.setOnClickListener(this);
		scoreText = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_score);
		scoreText.setOnClickListener(this);
		settingIcon = (ImageView) rootView.findViewById(R.id.fragment_mine_img_settingList);
		settingIcon.setOnClickListener(this);

		viewAllText = (TextView) rootView
                .findViewById(R.id.fragment_mine_text_viewAll);
		viewAllText.setOnClickListener(this);

		toBeConfirmedLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_mine_ll_tobeConfirmed);
		toBeConfirmedLayout.setOnClickListener(this);
		toBeConfirmedCount = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_tobeConfirmed);
		toBeDeliveredLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_mine_ll_tobeDelivered);
		toBeDeliveredLayout.setOnClickListener(this);
		toBeDeliveredCount = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_tobeDelivered);
		toBeReceivedLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_mine_ll_tobeReceived);
		toBeReceivedLayout.setOnClickListener(this);
		toBeReceivedCount = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_tobeReceived);
		logoutText = (TextView) rootView
				.findViewById(R.id.fragment_mine_text_logout);
		logoutText.setOnClickListener(this);
	}

	/**
	 * Reads the mobile again and updates both the field and the view; phoneText must already be
	 * bound, so this is only valid after initViews.
	 */
	public void refreshPhone() {
		String tmp = CommonUtil.getMobile();
		phone = tmp;
		phoneText.setText(tmp);
	}

	/**
	 * Routes by view id, and unlisted ids fall to default and do nothing. Each H5 case sends the
	 * server url, a route and isFromApp=1 in the "url" extra, then applies the same slide-in
	 * animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_mine_rl_address:// 地址管理
			Intent intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/address?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_img_settingList:// 设置列表
			startActivity(new Intent(getActivity(), SettingListActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_rl_aboutUs:// 关于我们
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_text_logout:// 退出登录
			showLogoutDialog();
			break;
		//签到
		case R.id.fragment_mine_text_qiandaostate:
			((MainActivity)getActivity()).signIn();
			break;
		case R.id.fragment_mine_text_score:
			Intent intent10 = new Intent(getActivity(), H5ContentActivity.class);
			intent10.putExtra("url", CommonUtil.getServerUrl() + "/h5fw/#/_react_/integral?isFromApp=1");
			startActivity(intent10);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_text_viewAll:
			Intent intent2 = new Intent(getActivity(), H5ContentActivity.class);
			intent2.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/order?isFromApp=1");
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_ll_tobeConfirmed:
			Intent intent3 = new Intent(getActivity(), H5ContentActivity.class);
			// The three pending-order rows open the order route with 1, 2 or 3 appended, paired
			// with confirmed, delivered and received in that order; viewAll opens the route with
			// no index.
			intent3.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/order/1?isFromApp=1");
			startActivity(intent3);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_ll_tobeDelivered:
			Intent intent4 = new Intent(getActivity(), H5ContentActivity.class);
			intent4.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/order/2?isFromApp=1");
			startActivity(intent4);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_ll_tobeReceived:
			Intent intent5 = new Intent(getActivity(), H5ContentActivity.class);
			intent5.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/order/3?isFromApp=1");
			startActivity(intent5);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_rl_giftcard:
			Intent intent6 = new Intent(getActivity(), H5ContentActivity.class);
			intent6.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/giftCardDetail?isFromApp=1");
			startActivity(intent6);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_rl_myticket:
			Intent intent7 = new Intent(getActivity(), H5ContentActivity.class);
			intent7.putExtra("url", CommonUtil.getServerUrl()+"/h5fw/#/_react_/voucher?isFromApp=1");
			startActivity(intent7);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.fragment_mine_rl_companycert:
			// The tag is the MenuInfo last stored by setCompanyCertInfo. If the row was never
			// tagged the cast gives null, and openMenuUrl catches the resulting exception, so
			// nothing opens.
			MenuInfo companyCertInfo = (MenuInfo)companyCertLayout.getTag();
			openMenuUrl(companyCertInfo);
			break;
		case R.id.fragment_mine_rl_personcert:
			MenuInfo personCertInfo = (MenuInfo)personCertLayout.getTag();
			openMenuUrl(personCertInfo);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Each page sets the status bar color when its view is created, after the base class has
		// built the view.
		CommonUtil.setStatusBarColor(getActivity(), view, 0x00000000);
		return view;
	}

	/**
	 * Every resume asks the host to refresh score, check-in state, gift card entry, menu permissions
	 * and order counts. The cast requires the host to be MainActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 更新自己的信息
		((MainActivity) getActivity()).requestScore();
		((MainActivity) getActivity()).requestSignStatus();
		((MainActivity) getActivity()).requestGiftCardEntry();
		((MainActivity) getActivity()).updateMenuPermissions();
		((MainActivity) getActivity()).requestOrderCounts();

	}

	/**
	 * Only "1" shows the checked-in text in a muted color and disables the view. Any other value,
	 * including null, shows the not-checked-in text and enables it again.
	 */
	public void setCheckInState(String state){
		if("1".equals(state)){
			checkInText.setText(getString(R.string.qiandao_yes));
			checkInText.setTextColor(Color.parseColor("#888888"));
			checkInText.setEnabled(false);
		}else{
			checkInText.setText(getString(R.string.qiandao_no));
			checkInText.setTextColor(Color.parseColor("#EA4448"));
			checkInText.setEnabled(true);
		}
	}

	/**
	 * When shown, the status icon stays hidden until setPersonCertState runs, and info becomes the
	 * row's tag for onClick. When hidden, any earlier tag is kept.
	 */
	public void setPersonCertInfo(boolean visibility, MenuInfo info){
		if(visibility){
			personCertLayout.setVisibility(View.VISIBLE);
			personCertIcon.setVisibility(View.GONE);
			personCertLayout.setTag(info);
		}else{
			personCertLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only visibility changes; the row keeps its click handling in onClick either way.
	 */
	public void setGiftCardVisible(boolean visibility){
		if(visibility){
			giftCardLayout.setVisibility(View.VISIBLE);
		}else {
			giftCardLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The company row follows setPersonCertInfo: companyCertIcon is hidden until
	 * setCompanyCertState gives it an image, and info is stored as the tag for onClick.
	 */
	public void setCompanyCertInfo(boolean visibility, MenuInfo info){
		if(visibility){
			companyCertLayout.setVisibility(View.VISIBLE);
			companyCertIcon.setVisibility(View.GONE);
			companyCertLayout.setTag(info);
		}else{
			companyCertLayout.setVisibility(View.GONE);
		}
	}

	public void openMenuUrl(MenuInfo info){
		try{
			Intent intent = new Intent(getActivity(), H5ContentActivity.class);
			String url = info.getUrl();
			if(!TextUtils.isEmpty(url)){
				if(!url.startsWith("http://")&&!url.startsWith("https://")){
					url = CommonUtil.getServerUrl() + url;
				}
				intent.putExtra("url", url);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}catch (Exception e){
		}
	}

	public  void setCompanyCertState(HttpCertificationResponse.Certification info){
		// Statuses "0" to "3" each pick their own icon and show it. Any other value, including
		// null, hides the icon. info itself must not be null.
		if("0".equals(info.getAuth_status())){//未认证
			companyCertIcon.setImageResource(R.drawable.unrealname);
			companyCertIcon.setVisibility(View.VISIBLE);
		}else if("1".equals(info.getAuth_status())){//认证通过
			companyCertIcon.setImageResource(R.drawable.realname);
			companyCertIcon.setVisibility(View.VISIBLE);
		}else if("2".equals(info.getAuth_status())){
			companyCertIcon.setImageResource(R.drawable.realnameing);
			companyCertIcon.setVisibility(View.VISIBLE);
		}else if("3".equals(info.getAuth_status())){//认证中
			companyCertIcon.setImageResource(R.drawable.certing);
			companyCertIcon.setVisibility(View.VISIBLE);
		}else{
			companyCertIcon.setVisibility(View.GONE);
		}
	}

	public void setPersonCertState(HttpPersonCertiResponse.PersonCertification info){
		// The icon is made visible on every call. Only status "1" picks the realname image, and
		// every other value, including null, gets unrealname.
		personCertIcon.setVisibility(View.VISIBLE);
		if("1".equals(info.getAuth_status())){
			personCertIcon.setImageResource(R.drawable.realname);
		}else{
			personCertIcon.setImageResource(R.drawable.unrealname);
		}
	}

	/**
	 * Each badge is hidden at zero, shows the number from 1 to 99 and shows the count_over_99 text
	 * above 99. For example 5 shows "5" and 150 shows the over-99 text. A negative count is
	 * nonzero and not above 99, so it is shown as is.
	 */
	public void setOrderCounts(HttpCountOrderResponse.CountOrder info) {
		int toConfirm = info.getTo_be_confirmed_count();
		if(toConfirm!=0){
			if(toConfirm>99){
				toBeConfirmedCount.setText(getString(R.string.count_over_99));
			}else{
				toBeConfirmedCount.setText(String.valueOf(toConfirm));
			}
			toBeConfirmedCount.setVisibility(View.VISIBLE);
		}else{
			toBeConfirmedCount.setVisibility(View.GONE);
		}

		int toDeliver = info.getTo_be_delivered_count();
		if(toDeliver!=0){
			if(toDeliver>99){
				toBeDeliveredCount.setText(getString(R.string.count_over_99));
			}else{
				toBeDeliveredCount.setText(String.valueOf(toDeliver));
			}
			toBeDeliveredCount.setVisibility(View.VISIBLE);
		}else{
			toBeDeliveredCount.setVisibility(View.GONE);
		}

		// The received badge is filled from to_be_signed_count.
		int toReceive = info.getTo_be_signed_count();
		if(toReceive!=0){
			if(toReceive>99){
				toBeReceivedCount.setText(getString(R.string.count_over_99));
			}else{
				toBeReceivedCount.setText(String.valueOf(toReceive));
			}
			toBeReceivedCount.setVisibility(View.VISIBLE);
		}else{
			toBeReceivedCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine;
	}
}
