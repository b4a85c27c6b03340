// Stand-in for the Tencent LiteAV SDK (not served): events of a TXLivePlayer (TXLiveConstants),
// each with a Bundle holding its description under TXLiveConstants.EVT_DESCRIPTION.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    /**
     * The SDK interface also declares onNetStatus(Bundle), which this one lacks.
     */
    void onPlayEvent(int event, Bundle param);
}
