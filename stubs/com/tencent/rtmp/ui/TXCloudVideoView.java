// Stand-in for the Tencent LiteAV SDK (not served; its video decoding is native code): the view a
// live stream or the local camera preview is rendered into. The stand-in player and pusher decode
// no video, so the view shows a plain dark picture while a stream plays into it, and nothing else;
// onDestroy releases it (clears the picture).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by the stand-in player and pusher when a stream starts or stops rendering here. */
    public void showStream(boolean playing) {
        setBackgroundColor(playing ? Color.rgb(0x20, 0x20, 0x28) : Color.TRANSPARENT);
    }

    public void onDestroy() {
        showStream(false);
    }
}
