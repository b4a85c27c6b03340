// Stand-in for the Tencent LiteAV SDK (not served; playback is native code): plays a live stream
// into a TXCloudVideoView. It decodes no video but reaches the stream server for real (see
// StreamLink). Events to the listener, on the main thread: PLAY_EVT_CONNECT_SUCC when connected;
// PLAY_EVT_RCV_FIRST_I_FRAME and PLAY_EVT_PLAY_BEGIN when stream data arrives (the view then shows
// the stream); PLAY_EVT_PLAY_END when the server ends the stream; PLAY_ERR_NET_DISCONNECT when it
// cannot be reached or the connection breaks. startPlay answers -1 for a URL that is neither
// rtmp:// nor http(s)://, else 0.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;

    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private StreamLink link;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView playerView) {
        this.playerView = playerView;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * playType is never read, so the URL's scheme alone decides how the server is reached, whereas
     * the SDK plays the stream as the given type.
     */
    public int startPlay(String playUrl, int playType) {
        if (!StreamLink.isRtmp(playUrl) && !StreamLink.isHttp(playUrl)) {
            return -1;
        }
        stopPlay(true);
        link = new StreamLink(playUrl) {
            @Override
            void onEvent(Event event) {
                switch (event) {
                    case CONNECTED:
                        report(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, "已连接服务器");
                        break;
                    case STREAMING:
                        showStream(true);
                        report(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, "收到首帧数据");
                        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "开始播放");
                        break;
                    case ENDED:
                        showStream(false);
                        report(TXLiveConstants.PLAY_EVT_PLAY_END, "播放结束");
                        break;
                    default:
                        showStream(false);
                        report(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, "网络断连，无法播放");
                        break;
                }
            }
        };
        link.open();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        if (link != null) {
            link.close();
            link = null;
        }
        if (clearLastFrame) {
            showStream(false);
        }
        return 0;
    }

    private void showStream(boolean playing) {
        if (playerView != null) {
            playerView.showStream(playing);
        }
    }

    private void report(int event, String description) {
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString(TXLiveConstants.EVT_DESCRIPTION, description);
            listener.onPlayEvent(event, param);
        }
    }
}
