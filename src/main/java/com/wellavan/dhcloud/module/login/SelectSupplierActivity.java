/*
 * Lists the suppliers the user can log in under, loaded a page at a time, and switches to the one
 * tapped. initData reads the "from" extra and the "selected_supplier" extra and creates the
 * handler. initViews depends on both fromSource and the handler, so initData must run first. List
 * requests and selection requests both report to SupplierHandler: message 4 fills or extends the
 * list, and message 5 finishes the switch. The supplier passed in the intent is shown in its own
 * card and filtered out of the list. Scrolling to the bottom requests the next page while more
 * pages remain and no request is in flight.
 */
package com.wellavan.dhcloud.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.task.RequestExecutor;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.PhoneUtil;
import app.bridge.result.SupplierResult;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.common.view.ScrollListView;
import com.wellavan.dhcloud.module.login.adapter.SelectedSupplierAdapter;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetSupplierListResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.login.request.SupplierListRequest;
import com.wellavan.dhcloud.module.login.request.SupplierSelectRequest;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 切换登录
 * 
 */
public class SelectSupplierActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView supplierScroll;
	private NoNetView noNetView;
	private ImageView backButton;
	private TextView currentText;
	private View currentInfo;
	private TextView companyText;
	private TextView buyText;
	private TextView customerText;
	private TextView supplierText;
	private TextView brandText;
	private TextView salesmanText;
	private TextView linkmanPhoneText;
	private LinearLayout linkmanPhoneLayout;
	private LinearLayout salesmanPhoneLayout;
	private ImageView salesmanPhoneIcon;
	private TextView otherText;
	private ScrollListView supplierListView;
	private SelectedSupplierAdapter adapter;

	/**
	 * The handler reaches this activity only through a WeakReference, so replies that arrive after
	 * the activity is gone are dropped.
	 */
	private SupplierHandler handler;
	private ConfirmDialog dialog;//弹出对话框
	/**
	 * A page shorter than this many items marks the last page.
	 */
	private int pageSize = 10;
	private int pageIndex = 0;
	private boolean hasMore = true;
	/**
	 * Blocks duplicate page requests while one is in flight; only appendSuppliers clears it.
	 */
	private boolean loading = false;
	/**
	 * Replaced in initData by the intent extra, which can be null; every check calls equals on the
	 * constant, so null simply matches nothing.
	 */
	private String fromSource = "";

	private ArrayList<SelectedSupplier> suppliers = new ArrayList<>();
	private SelectedSupplier currentSupplier = null;

	public static String FROM_MAIN = "from_main";
	public static String FROM_LOGIN = "from_login";
	public static String FROM_MAIN_EXPIRES = "from_main_expires";

	@Override
	public void initViews() {
		
		supplierScroll = (ScrollView) findViewById(R.id.selectSupplier_scrollview);
		// Runs on every touch event, so reaching the bottom by a fling without a later touch does
		// not load a page.
		supplierScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int scrollY = supplierScroll.getScrollY();
				int height = supplierScroll.getHeight();

				int scrollViewMeasuredHeight = supplierScroll.getChildAt(0).getHeight();
				// Bottom test, e.g. content 2000 px tall in an 800 px viewport: at scrollY 1200 or
				// more the next page is requested. Returning false lets the ScrollView still
				// scroll.
				if (scrollViewMeasuredHeight - height <= scrollY && hasMore && !loading) {
					pageIndex++;
					loading = true;
					requestSuppliers(pageIndex);
				}
				return false;
			}
		});
		
		// 无网络view 点击重试
		noNetView = (NoNetView) findViewById(R.id.nnv);
		noNetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the page pageIndex currently points to, not necessarily page 0.
				requestSuppliers(pageIndex);
			}
		});

		// 返回按钮
		backButton = (ImageView) findViewById(R.id.selectSupplier_img_back);
		backButton.setOnClickListener(this);
		// handleBack only closes the screen for FROM_MAIN, so the button is hidden for the login
		// and expiry entries.
		if(FROM_LOGIN.equals(fromSource) || FROM_MAIN_EXPIRES.equals(fromSource))	{
			backButton.setVisibility(View.INVISIBLE);
		}
		currentText = (TextView) findViewById(R.id.selectSupplier_text_current);// 当前登录公司:
		currentInfo = findViewById(R.id.selectSupplier_item_current_info);
		currentInfo.setOnClickListener(this);
		companyText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_company);
		buyText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_buy);
		// The purchase line is always hidden in the current-supplier card.
		buyText.setVisibility(View.GONE);
		customerText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_customer);
		supplierText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_supplier);
		brandText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_brand);
		salesmanText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_salesman);
		linkmanPhoneText = (TextView) currentInfo.findViewById(R.id.text_linkman_phone);
		linkmanPhoneLayout = (LinearLayout) currentInfo.findViewById(R.id.linkman_phone);
		salesmanPhoneLayout = (LinearLayout) currentInfo.findViewById(R.id.llsalesmanphone);
		salesmanPhoneIcon = (ImageView) currentInfo.findViewById(R.id.salesman_phone_icon);
		otherText = (TextView) findViewById(R.id.selectSupplier_text_other);// 其它登录公司:

		// The current-supplier section stays hidden until showSuppliers fills it.
		currentText.setVisibility(View.GONE);
		currentInfo.setVisibility(View.GONE);
		otherText.setVisibility(View.GONE);

		supplierListView = (ScrollListView) findViewById(R.id.selectSupplier_list);

		supplierListView.setFocusable(false);
		adapter = new SelectedSupplierAdapter();

		supplierListView.setAdapter(adapter);
		supplierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes suppliers, the filtered list given to the adapter, so it
				// never refers to the current supplier. The reply arrives as message 5.
				final SelectedSupplier supplier = suppliers.get(position);
				SupplierSelectRequest request = new SupplierSelectRequest(handler, supplier.getCustomId(), supplier.getSupplierId(),
						supplier.getTenantId(), supplier.getType());
				RequestExecutor.getInstance().execute(request);
			}
		});

		// A one-button dialog that shows server error messages from a failed selection; button3
		// dismisses it.
		dialog = new ConfirmDialog(SelectSupplierActivity.this, "", ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button3:
					dialog.dismiss();
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectSupplier_img_back:
			handleBack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Requests page 0; its reply arrives at the handler as message 4.
		requestSuppliers(pageIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, and the screen closes only when it was opened from
		// main.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBack()	{
		if(FROM_MAIN.equals(fromSource))	{
			
			finish();
		}
	}
	
	@Override
	public void initData() {
		fromSource = getIntent().getStringExtra("from");
		
		currentSupplier = (SelectedSupplier) getIntent().getSerializableExtra("selected_supplier");
		handler = new SupplierHandler(this);
	}

	/**
	 * Static so the handler holds no implicit strong reference to the activity.
	 */
	private static class SupplierHandler extends Handler {
		private WeakReference<SelectSupplierActivity> activityRef;

		private SupplierHandler(SelectSupplierActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {

			SelectSupplierActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				case 4:// 获取代表的公司列表
					HttpGetSupplierListResponse rsp = (HttpGetSupplierListResponse) msg.obj;
					// Loading is hidden before the response is checked, so it also ends on
					// failure.
					activity.hideLoading();
					if (rsp != null) {
						activity.noNetView.setVisibility(View.GONE);
						activity.supplierScroll.setVisibility(View.VISIBLE);
						if (rsp.getData() != null && rsp.getData().getSupplierList() != null && rsp.getData().getSupplierList().size() > 0) {
							// With pageSize 10, a page of 10 keeps hasMore true, while a page of 7
							// sets it false and stops further paging.
							if (rsp.getData().getSupplierList().size() < activity.pageSize) {
								activity.hasMore = false;
							} else {
								activity.hasMore = true;
							}
							// Page 0 rebuilds the list and the current-supplier card; later pages
							// are appended.
							if (activity.pageIndex == 0) {
								
								activity.showSuppliers(rsp.getData().getSupplierList());
							} else {
								activity.appendSuppliers(rsp.getData().getSupplierList());
							}
						} else {
							// An empty first page sends the user back to LoginActivity: entries
							// from main or expiry also clear login data, while the login entry
							// does not. An empty later page only logs and leaves hasMore
							// unchanged.
							if (activity.pageIndex == 0 && (FROM_MAIN_EXPIRES.equals(activity.fromSource) || FROM_MAIN.equals(activity.fromSource)))	{
								Toast.makeText(activity, activity.getString(R.string.nosupplier_hint), Toast.LENGTH_LONG).show();
								CommonUtil.clearLoginData();
								activity.startActivity(new Intent(activity, LoginActivity.class));
								activity.finish();
							} else if (activity.pageIndex == 0  && FROM_LOGIN.equals(activity.fromSource))	{
								Toast.makeText(activity, activity.getString(R.string.nosupplier_hint), Toast.LENGTH_LONG).show();
								activity.startActivity(new Intent(activity, LoginActivity.class));
								activity.finish();
							} 
							FileLogger.logError("SelectSupplierActivity GET_SUPPLIER_LIST_EVENT list is null");
						}

					} else {
						// A null response is treated as a network failure; the no-network view is
						// shown, and tapping it retries.
						FileLogger.logError("SelectSupplierActivity GET_SUPPLIER_LIST_EVENT fail");
						activity.noNetView.setVisibility(View.VISIBLE);
						activity.supplierScroll.setVisibility(View.GONE);
					}
					break;

				case 5:// 选择公司
					HttpSelectSupplierResponse response = (HttpSelectSupplierResponse) msg.obj;
					if (response != null) {
						// Only code "1" completes the switch; any other code goes to the message
						// dialog.
						if ("1".equals(response.getCode())) {
							if (response.getData() != null) {
								// When opened from main, the new supplier data is posted on
								// EventBus for the existing main screen. Otherwise MainActivity is
								// started with it as "supplier_info".
								if(FROM_MAIN.equals(activity.fromSource))	{
									SupplierResult supplierResult = new SupplierResult(response.getData());
									EventBus.getDefault().post(supplierResult);
								}else	{
									Intent intent = new Intent(activity, MainActivity.class);
									intent.putExtra("supplier_info", response.getData());
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
								}
								// WebView storage is wiped on both paths before this screen
								// closes.
								WebStorage.getInstance().deleteAllData();
								activity.finish();
							} else {
								FileLogger.logError("SelectSupplierActivity SELECT_SUPPLIER_EVENT fail");
							}
						} else {
							String message = response.getMessage();
							// An empty message leaves a failed selection with no visible feedback.
							if (!TextUtils.isEmpty(message)) {
								activity.dialog.setMessage(message);
								activity.dialog.show();
							}
						}
					}
					break;

				default:
					break;
			}
		}
	}

	private void requestSuppliers(int pageIndex) {
		showLoading("");
		// The offset is pageIndex × pageSize, e.g. page 2 asks for 10 items starting at offset 20.
		SupplierListRequest request = new SupplierListRequest(handler, pageIndex * pageSize, pageSize, CommonUtil.getUserId());
		RequestExecutor.getInstance().execute(request);
	}

	private void showSuppliers(ArrayList<SelectedSupplier> list) {

		suppliers.clear();
		if (currentSupplier != null) {
			// 登录过，需要显示当前登录过的
			currentText.setVisibility(View.VISIBLE);
			currentInfo.setVisibility(View.VISIBLE);
			otherText.setVisibility(View.VISIBLE);

			companyText.setText(currentSupplier.getTenantName());

			// Each line is a localized label followed by the value.
			String customer = getString(R.string.customer) + currentSupplier.getCustomName();
			customerText.setText(customer);

			String supplierName = getString(R.string.supplier) + currentSupplier.getSupplierName();
			supplierText.setText(supplierName);

			String brand = getString(R.string.brand) + currentSupplier.getMainBrand();
			brandText.setText(brand);

			String linkman = getString(R.string.salesman) + currentSupplier.getSalerName() + "  " + currentSupplier.getSalerMobile();
			salesmanText.setText(linkman);
			if(!TextUtils.isEmpty(currentSupplier.getMainMobile()))	{
				linkmanPhoneLayout.setVisibility(View.VISIBLE);
				// The number is stored in the tag, and the listener dials whatever the tag holds
				// when tapped.
				linkmanPhoneLayout.setTag(currentSupplier.getMainMobile());
				linkmanPhoneText.setText(currentSupplier.getMainMobile());
			}else	{
				linkmanPhoneLayout.setVisibility(View.GONE);
			}
			linkmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneUtil.callPhone((Activity) context, v.getTag().toString());
				}
			});	
			// The tag is set even when the number is empty, but a click listener is attached only
			// when the number is non-empty.
			salesmanPhoneLayout.setTag(currentSupplier.getSalerMobile());
			if(!TextUtils.isEmpty(currentSupplier.getSalerMobile()))	{
				salesmanPhoneIcon.setVisibility(View.VISIBLE);
				
				salesmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhoneUtil.callPhone((Activity) context, v.getTag().toString());
					}
				});	
			}
			else	{
				salesmanPhoneIcon.setVisibility(View.GONE);
				salesmanPhoneLayout.setOnClickListener(null);
			}

			// A supplier is left out only when tenantId, tenantUid and supplierId all match the
			// current one.
			for (int i = 0; i < list.size(); i++) {
				if (currentSupplier.getTenantId().equals(list.get(i).getTenantId()) && currentSupplier.getTenantUid().equals(list.get(i).getTenantUid())
						&& currentSupplier.getSupplierId().equals(list.get(i).getSupplierId())) {

				} else {
					suppliers.add(list.get(i));
				}
			}

		} else {
			// 未登录过
			suppliers.addAll(list);
			currentText.setVisibility(View.GONE);
			currentInfo.setVisibility(View.GONE);
			otherText.setVisibility(View.GONE);
		}

		// When only the current supplier came back, the "other" heading and the list are hidden.
		if (suppliers.size() == 0) {
			otherText.setVisibility(View.GONE);
			supplierListView.setVisibility(View.GONE);
		} else {
			// multiSupplierLogin becomes true only for the login entry with a count other than 1.
			// The count is of the first page after filtering.
			if(FROM_LOGIN.equals(fromSource) && suppliers.size() != 1)	{
				DHApplication.multiSupplierLogin = true;
			}
			else	{
				DHApplication.multiSupplierLogin = false;
			}
			otherText.setVisibility(View.VISIBLE);
			supplierListView.setVisibility(View.VISIBLE);
			adapter.setData(SelectSupplierActivity.this, suppliers);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies the same filter as showSuppliers but leaves the current-supplier card untouched.
	 */
	private void appendSuppliers(ArrayList<SelectedSupplier> list) {

		if (currentSupplier != null) {
			for (int i = 0; i < list.size(); i++) {
				if (currentSupplier.getTenantId().equals(list.get(i).getTenantId()) && currentSupplier.getTenantUid().equals(list.get(i).getTenantUid())
						&& currentSupplier.getSupplierId().equals(list.get(i).getSupplierId())) {

				} else {
					suppliers.add(list.get(i));
				}
			}
		} else {
			suppliers.addAll(list);
		}

		adapter.setData(SelectSupplierActivity.this, suppliers);
		adapter.notifyDataSetChanged();
		// This is the only place loading is cleared, so the next bottom-of-scroll touch can
		// request another page.
		loading = false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_selectsupplier;
	}
}
