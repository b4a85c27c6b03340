/*
 * Callback contracts for MLVBLiveRoom. The outer interface receives room-wide events once it is
 * given to setListener. Each nested interface answers a single operation, with onError carrying an
 * IM or player error code.
 */
package com.wellavan.dhcloud.module.main.liveroom;

import android.os.Bundle;

import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AnchorInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AudienceInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.RoomInfo;

import java.util.ArrayList;

/**
 * 直播间事件与各操作的回调，均在主线程回调。
 * 播放器事件（如 2003 首帧、2004 开始播放、2006 播放结束、-2301 网络断连）经 onError 送出，按事件码区分。
 */
public interface IMLVBLiveRoomListener {

    /**
     * Also receives every main player event and every pusher event after a co-host push has begun,
     * so codes here are not only errors; handlers must switch on the code.
     */
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    void onDebugLog(String log);

    void onRoomDestroy(String roomID);

    /** 有连麦主播加入（仅本人在连麦中时） */
    void onAnchorEnter(AnchorInfo anchorInfo);

    /** 有连麦主播退出（仅本人在连麦中时） */
    void onAnchorExit(AnchorInfo anchorInfo);

    void onAudienceEnter(AudienceInfo audienceInfo);

    void onAudienceExit(AudienceInfo audienceInfo);

    /** 直播间内有人申请连麦 */
    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    /** 被踢出连麦 */
    void onKickoutJoinAnchor();

    void onRequestRoomPK(AnchorInfo anchorInfo);

    void onQuitRoomPK(AnchorInfo anchorInfo);

    /**
     * Plain group text from the current room; userName falls back to the user ID when the nickname
     * is empty.
     */
    void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message);

    /**
     * cmd and message come from the "cmd" and "msg" fields of a "roomMsg" signal.
     */
    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    interface LoginCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface GetRoomListCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(ArrayList<RoomInfo> roomInfoList);
    }

    interface EnterRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomTextMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface GetAudienceListCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(ArrayList<AudienceInfo> audienceInfoList);
    }

    /**
     * Once a request has been sent, at most one of onAccept, onReject or onTimeOut follows;
     * onError means the request never went out.
     */
    interface RequestJoinAnchorCallback {
        void onAccept();

        void onReject(String reason);

        void onTimeOut();

        void onError(int errCode, String errInfo);
    }

    interface JoinAnchorCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface QuitAnchorCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /**
     * onEvent receives every player event first; onBegin or onError then follows for the start
     * event or a negative code.
     */
    interface PlayCallback {
        void onBegin();

        void onError(int errCode, String errInfo);

        void onEvent(int event, Bundle param);
    }
}
