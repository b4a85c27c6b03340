/*
 * A clickable span for agreement text. It routes a tap to one of the about screens, keyed by a
 * fixed url string, and draws in the link colour without an underline.
 */
package com.wellavan.dhcloud.module.login.bean;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.support.util.AboutNavigator;

public class MyURLSpan extends ClickableSpan {
	// 使用协议文档
	final public static String URL_USEPROTOCOL = "jumptouseprotocol";
	// 隐私政策协议
	final public static String URL_PRIVACYPROTOCOL = "jumptoprivacyprotocol";
	// 应用权限授权协议
	final public static String URL_PERMISSION = "jumptopermission";

	private String mUrl;
	private String mTitle;
	private int position = -1;
	private String id;
	private Context mContext;

	/**
	 * Delegates with an empty id.
	 */
	public MyURLSpan(Context context, String url, String title, int position) {
		this(context, url, title, "", position);
	}

	public MyURLSpan(Context context, String url, String title, String id, int position) {
		this.mContext = context;
		this.mUrl = url;
		this.mTitle = title;
		this.position = position;
		this.id = id;
	}

	@Override
	public void onClick(View widget) {
		if (URL_USEPROTOCOL.equals(mUrl)) {
			AboutNavigator.openUserAgreement((Activity) mContext);
		} else if (URL_PRIVACYPROTOCOL.equals(mUrl)) {
			AboutNavigator.openPrivacyPolicy((Activity) mContext);
		} else if (URL_PERMISSION.equals(mUrl)) {
			AboutNavigator.openAboutUs((Activity) mContext);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Keeps the theme's link colour but drops the default underline that ClickableSpan draws.
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
