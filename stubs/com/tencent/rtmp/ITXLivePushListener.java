// Stand-in for the Tencent LiteAV SDK (not served): events of a TXLivePusher (TXLiveConstants),
// each with a Bundle holding its description under TXLiveConstants.EVT_DESCRIPTION.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    /**
     * The SDK interface also declares onNetStatus(Bundle), which this one lacks.
     */
    void onPushEvent(int event, Bundle param);
}
