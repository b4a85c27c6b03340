/*
 * Static entry point that returns Glide's RequestManager for a Context, so every image load goes
 * through one place; the private constructor blocks instances.
 */
package com.wellavan.dhcloud.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * 图片加载入口：按 Context(Activity/Fragment 所在 Activity/Application)取得 Glide 的 RequestManager。
 */
public final class GlideHelper {

    private GlideHelper() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
