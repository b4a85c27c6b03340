/*
 * ViewPager whose swiping can be switched off with setScroll; it starts disabled because the flag
 * defaults to false.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

	private boolean scrollEnabled;
		
	/**
	 * When disabled, never intercepting lets child views still receive their touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {		//处理拦截事件
		if (scrollEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
	
	/**
	 * Returning true while disabled consumes the event without paging.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {		//处理触摸事件
		if (scrollEnabled) {
			return super.onTouchEvent(ev);
		}
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {		//分发触摸事件
		return super.dispatchTouchEvent(ev);
	}

	public void setScroll(boolean b) {
		scrollEnabled = b;
	}

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
