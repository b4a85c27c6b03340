// Stand-in for the Tencent LiteAV SDK (not served; capture and encoding are native code): pushes
// the local camera to a stream server (link-mic). It captures and sends no media: the preview view
// shows a plain picture, and the stream server is reached for real (see StreamLink; push URLs are
// rtmp://). Events to the listener, on the main thread: PUSH_EVT_CONNECT_SUCC and
// PUSH_EVT_PUSH_BEGIN when connected, PUSH_ERR_NET_DISCONNECT when the server cannot be reached
// or the connection ends. startPusher answers -1 for a URL that is not rtmp://, else 0.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private TXCloudVideoView previewView;
    private ITXLivePushListener listener;
    private StreamLink link;

    /**
     * The context is ignored here, whereas the SDK's pusher uses it.
     */
    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        view.showStream(true);
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (previewView != null && clearLastFrame) {
            previewView.showStream(false);
        }
        previewView = null;
    }

    public int startPusher(String rtmpUrl) {
        if (!StreamLink.isRtmp(rtmpUrl)) {
            return -1;
        }
        stopPusher();
        link = new StreamLink(rtmpUrl) {
            @Override
            void onEvent(Event event) {
                switch (event) {
                    case CONNECTED:
                        report(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "已连接推流服务器");
                        break;
                    case STREAMING:
                        report(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "开始推流");
                        break;
                    default:
                        report(TXLiveConstants.PUSH_ERR_NET_DISCONNECT, "网络断连，推流结束");
                        break;
                }
            }
        };
        link.open();
        return 0;
    }

    public void stopPusher() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    private void report(int event, String description) {
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString(TXLiveConstants.EVT_DESCRIPTION, description);
            listener.onPushEvent(event, param);
        }
    }
}
