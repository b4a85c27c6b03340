package com.tencent.rtmp;

import android.content.Context;

/**
 * Stand-in for the Tencent LiteAV SDK base (TXLiveBase; the SDK is not served). It keeps the
 * licence URL and key the app registers; no licence is checked or made here.
 */
public class TXLiveBase {

    private static TXLiveBase instance;

    private String licenceUrl;
    private String licenceKey;

    public static synchronized TXLiveBase getInstance() {
        if (instance == null) {
            instance = new TXLiveBase();
        }
        return instance;
    }

    public void setLicence(Context context, String url, String key) {
        this.licenceUrl = url;
        this.licenceKey = key;
    }
}
