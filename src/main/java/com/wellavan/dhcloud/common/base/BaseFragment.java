/*
 * Gives every fragment the same lifecycle. onCreate hands the fragment to
 * BaseActivity.registerEventBus, and onDestroy unregisters it. onCreateView inflates getLayoutId()
 * into rootView, then calls readArguments, initData and initViews in that order, so rootView is
 * already set when those hooks run.
 */
package com.wellavan.dhcloud.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 所有 Fragment 的基类：onCreateView 中把 getLayoutId() 填充到 rootView，再依次 readArguments()、initData()、
 * initViews()；有 @Subscribe 方法的 Fragment 注册到 EventBus。
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    protected abstract int getLayoutId();

    protected void readArguments() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.registerEventBus(this, BaseFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        rootView = inflater.inflate(getLayoutId(), container, false);
        readArguments();
        initData();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        BaseActivity.unregisterEventBus(this);
        super.onDestroy();
    }
}
