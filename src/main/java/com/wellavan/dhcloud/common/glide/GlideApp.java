package com.wellavan.dhcloud.common.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

/**
 * 同 GlideHelper。
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return GlideHelper.with(context);
    }
}
