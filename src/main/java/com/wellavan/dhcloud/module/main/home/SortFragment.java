/*
 * Hosts the goods web page in a BridgeWebView and carries traffic between the page and the app.
 * initData builds the page URL; initViews then wires the offline view, the web and chrome clients
 * and the bridge handlers, syncs cookies and loads the page, and reloadUrl and syncToken repeat
 * the cookie sync for the same URL. Page alerts and confirms become ConfirmDialogs, and the page's
 * file picker is answered in onActivityResult through a stored callback. Results that arrive as
 * EventBus events go back to the page through callbacks held on the host BaseActivity.
 */
package com.wellavan.dhcloud.module.main.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.BridgeWebViewClient;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloudksffbm.R;

import app.bridge.result.ChooseImageResult;
import app.bridge.result.LocationResult;
import app.bridge.result.OcrResult;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.WebViewBridge;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SortFragment extends BaseFragment {
	/**
	 * Assigned in initViews; reloadUrl, syncToken, fetchGoodsByApp and onResume all dereference
	 * it.
	 */
	private BridgeWebView webView;
	private NoNetView noNetView;
	/**
	 * Set in initData to the server base URL plus the goods route; it is the URL that gets loaded
	 * and the target for cookie sync.
	 */
	private String url;

	private ValueCallback uploadMessage;
	/**
	 * Chooser callback kept from onShowFileChooser until onActivityResult answers it once and
	 * clears it.
	 */
	private ValueCallback<Uri[]> uploadMessageLollipop;
	/**
	 * Holds the latest alert or confirm dialog so its button listener can dismiss it; each new
	 * page dialog overwrites it.
	 */
	private ConfirmDialog dialog;


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sort;
	}

	/*
		注册 goHome 桥接方法
	 */
	private void registerGoHome() {
		// The common WebViewBridge handlers are registered first, then the page-specific goHome
		// handler is added to the same view.
		WebViewBridge.registerJsHandlers((BaseActivity) getActivity(), webView);
		webView.registerHandler("goHome", new MessageHandler() {
			@Override
			public void handle(String data, CallbackFunction callbackFunction) {
				// If building the JSON fails, the plain string "goods" is sent; otherwise the page
				// receives {"from":"goods"}.
				String result="goods";
				try{
					JSONObject json=new JSONObject();
					json.put("from","goods");
					result=json.toString();
				}catch (JSONException e){
					e.printStackTrace();
				}
				// The reply reaches the page before CommonUtil.goHome runs.
				callbackFunction.onResult(result);
				CommonUtil.goHome();
			}
		});
	}

	@Override
	protected void initData() {
		// initViews and reloadUrl load this URL and sync cookies for it, so it has to be set
		// before either of them runs.
		url = CommonUtil.getServerUrl()+"/h5fw/#/_react_/goods";
	}

	@Override
	public void initViews() {
		webView = (BridgeWebView) rootView.findViewById(R.id.fragment_sort_webView);
		WebViewBridge.setupWebView(getActivity(), webView);

		noNetView = (NoNetView) rootView.findViewById(R.id.fragment_sort_nnv);
		noNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the offline view hides it, shows the web view again and retries the
				// current page with reload.
				noNetView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.reload();
			}
		});

		//设置WebViewClient
		webView.setWebViewClient(new SortWebViewClient(webView));
		//设置WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView webView, String url, final String message, final JsResult result) {
				// Returning true tells WebView that the app shows the alert itself; the page's
				// alert call stays blocked until the JsResult is confirmed.
				dialog = new ConfirmDialog(getActivity(), "", message, ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							// Only button3 is handled for the one-button type; any other id leaves
							// the result pending.
							case R.id.button3:
								dialog.dismiss();
								result.confirm();
								break;
						}
					}
				});
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView webView, String url, final String message, final JsResult result) {
				dialog = new ConfirmDialog(getActivity(), "", message, ConfirmDialog.TYPE_TWO_BUTTONS, new ConfirmDialog.ButtonClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							// button1 confirms and button2 cancels, so the page's confirm()
							// returns true or false.
							case R.id.button1:
								dialog.dismiss();
								result.confirm();
								break;
							case R.id.button2:
								dialog.dismiss();
								result.cancel();
								break;
						}
					}
				});
				dialog.setConfirmText(getString(R.string.ok));
				dialog.setCancelText(getString(R.string.cancel));
				dialog.show();
				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Stored so that onActivityResult can answer it when the picker returns with
				// request code 1.
				uploadMessageLollipop = filePathCallback;

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Restricts the picker to images, whatever accept types the page passed in
				// fileChooserParams.
				intent.setType("image/*");
				//創建一個Intent.ACTION_CHOOSER的Intent對象，這樣會跳出一個File Chooser對話盒
				Intent destIntent = Intent.createChooser(intent, "File Chooser");
				startActivityForResult(destIntent, 1);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				return true;
			}
		});

		//同步token
		CommonUtil.syncCookies(getActivity(),webView,url);
		//加载
		webView.loadUrl(url);
		registerGoHome();
	}

	/**
	 * Loads the fixed goods URL rather than the page's current address, and syncs cookies first so
	 * the request carries the current token.
	 */
	public void reloadUrl() {
		//同步token
		CommonUtil.syncCookies(getActivity(),webView,url);
		//加载
		webView.loadUrl(url);
	}

	/**
	 * 同步token
	 */
	public void syncToken() {
		FileLogger.logToken("token cockpit modify sort");
		CommonUtil.syncCookies(getActivity(),webView,url);
	}

	/**
	 * Runs the page's getGoodsByApp handler; its reply is ignored.
	 */
	public void fetchGoodsByApp() {
		webView.callHandler("getGoodsByApp", "", new CallbackFunction() {
			@Override
			public void onResult(String result) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Uri result = null;
		// Request code 1 matches the chooser started in onShowFileChooser; a cancelled picker or a
		// missing intent yields null.
		if (requestCode == 1) {
			if (null == intent || resultCode != Activity.RESULT_OK) {
				result = null;
			} else {
				result = intent.getData();
			}
			if (null != uploadMessage) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
			if (null != uploadMessageLollipop) {
				// A null result becomes an empty array, so the page learns that the pick was
				// cancelled and WebView can open the chooser again.
				uploadMessageLollipop.onReceiveValue(result != null ? new Uri[]{result} : new Uri[]{});
				// Cleared so a later result is not delivered to a chooser that has already been
				// answered.
				uploadMessageLollipop = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The base class inflates the view first, and the status bar colour is then set to black
		// for it.
		CommonUtil.setStatusBarColor(getActivity(), view, Color.BLACK);
		return view;
	}


	/**
	 * Delivered on the main thread. Events with no pending callback are dropped. Each pending
	 * callback (set on the host activity by the bridge handlers) answers one event and is cleared
	 * after use, so a later event is not sent to the same page call twice.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ChooseImageResult event) {
		System.out.println("================================3");
		BaseActivity host = (BaseActivity) getActivity();
		if (null != host.chooseImageCallback) {
			host.chooseImageCallback.onResult(event.toJson());
			host.chooseImageCallback = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// setOnlineByApp is sent only when the device is online; nothing is sent while offline,
		// and the reply is ignored.
		boolean isOnline = CommonUtil.isOnline(getActivity());
		if (isOnline) {
			webView.callHandler("setOnlineByApp", "", new CallbackFunction() {
				@Override
				public void onResult(String result) {

				}
			});
		}
	}

	/**
	 * Bridge client that toggles the offline view on load errors, stops loads that have
	 * certificate errors, and serves bundled assets in place of network requests.
	 */
	private class SortWebViewClient extends BridgeWebViewClient {

		public SortWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only a description containing INTERNET_DISCONNECTED shows the offline view; any
			// other error, such as a DNS failure, keeps the web view visible.
			if (description.contains("INTERNET_DISCONNECTED")) {
				noNetView.setVisibility(View.VISIBLE);
				SortFragment.this.webView.setVisibility(View.GONE);
			} else {
				noNetView.setVisibility(View.GONE);
				SortFragment.this.webView.setVisibility(View.VISIBLE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops the load on any certificate error, and no prompt is shown.
			handler.cancel();
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			// When WebViewBridge returns a response for this URL, it is served instead of a
			// network fetch; null falls through to the bridge client.
			WebResourceResponse response = WebViewBridge.loadAssetResponse(getActivity(), url);
			if (response != null) {
				return response;
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = WebViewBridge.loadAssetResponse(getActivity(), url);
			if (response != null) {
				return response;
			}
			return super.shouldInterceptRequest(view, url);
		}

	}

	/**
	 * Sends the result to the host's ocrCallback; unlike the image and location handlers, this one
	 * leaves the callback set after use.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(OcrResult event) {
		((BaseActivity) getActivity()).ocrCallback.onResult(event.toJson());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LocationResult event) {
		BaseActivity host = (BaseActivity) getActivity();
		// Same one-shot rule as image results: the event is dropped when no callback is pending,
		// and the callback is cleared after it answers.
		if (null != host.locationCallback) {
			host.locationCallback.onResult(event.toJson());
			host.locationCallback = null;
		}
	}

}
