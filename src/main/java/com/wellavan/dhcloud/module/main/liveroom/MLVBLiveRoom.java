/*
 * Singleton that ties one IM login to one live room: entering a room joins its IM group and plays
 * its stream, and the same group carries text and JSON signals for the co-host handshake. State is
 * shared through fields: roomID filters incoming messages, joinRequestCallback and joinTimeout
 * hold the pending co-host request, linkAnchorID names the anchor who accepted, and linked gates
 * anchor enter and exit events. Calls go in order: login, enterRoom, then messaging or
 * requestJoinAnchor, joinAnchor and quitJoinAnchor, and finally exitRoom or destroySharedInstance.
 */
package com.wellavan.dhcloud.module.main.liveroom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AnchorInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AudienceInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.LoginInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播间封装：观众端看直播（播放器）、直播间IM群消息、连麦（推流 + 播放其他连麦者）。
 * 直播间即 IM 群（roomID = 群ID）。IM 自定义消息为 UTF-8 JSON，以 "type" 区分：
 * <ul>
 * <li>群消息 "roomMsg" {cmd, msg}：直播间自定义消息，送 onRecvRoomCustomMsg；</li>
 * <li>群消息 "joinRequest" {reason}：申请连麦（主播应答）；</li>
 * <li>单聊 "joinResponse" {accept, reason}：主播对连麦申请的应答，应答者即连麦主播；</li>
 * <li>单聊 "joinAnchor" {pushURL} / "quitAnchor"：告知连麦主播本人已开始 / 结束连麦推流；</li>
 * <li>群消息 "anchorEnter" {userID, userName, accelerateURL} / "anchorExit" {userID, userName}：
 * 连麦者进出（本人连麦中才通知）；</li>
 * <li>单聊 "kickout"：踢出连麦。</li>
 * </ul>
 * 所有回调在主线程。
 */
public class MLVBLiveRoom {
    /** 连麦申请等待主播应答的时长 */
    private static final long JOIN_REQUEST_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Created by the first sharedInstance call and cleared by destroySharedInstance.
     */
    private static MLVBLiveRoom instance;

    private final Context context;
    /**
     * Runs the join timeout on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMLVBLiveRoomListener listener;
    /**
     * Every room entered since this instance was created, in order and with repeats; getRoomList
     * pages through it.
     */
    private final ArrayList<RoomInfo> rooms = new ArrayList<>();
    /**
     * Group ID of the current room, set only after joinGroup succeeds and cleared by exitRoom;
     * incoming group messages are matched against it.
     */
    private String roomID;
    private TXLivePlayer player;
    /**
     * Co-host stream players keyed by user ID, at most one per user.
     */
    private final HashMap<String, TXLivePlayer> remotePlayers = new HashMap<>();

    private TXLivePusher pusher;
    private TXCloudVideoView previewView;
    private ImageView muteImageView;
    /**
     * Drawable resource ID; 0 means no image, and then updateMuteImage shows nothing.
     */
    private int muteImage;
    private boolean muteVideo;
    private boolean pushPaused;
    private boolean linked; // 连麦推流中
    private String linkAnchorID; // 应答连麦申请的主播

    /**
     * Pending co-host request: set only after the request was sent, and cleared by the answer, the
     * timeout or cancelJoinRequest, so its callback fires once.
     */
    private IMLVBLiveRoomListener.RequestJoinAnchorCallback joinRequestCallback;
    private Runnable joinTimeout;

    private final V2TIMSimpleMsgListener imListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMUserInfo sender, String text) {
            // Messages from other groups, or from any group once roomID is null, are ignored;
            // without a listener, text messages are dropped.
            if (groupID.equals(roomID) && listener != null) {
                listener.onRecvRoomTextMsg(groupID, sender.getUserID(), nameOf(sender), sender.getFaceUrl(), text);
            }
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMUserInfo sender, byte[] customData) {
            if (groupID.equals(roomID)) {
                // Payloads that are not valid UTF-8 JSON parse to null and are dropped in
                // onGroupSignal.
                onGroupSignal(groupID, sender, parse(customData));
            }
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            // One-to-one signals are not filtered by room.
            onC2CSignal(sender, parse(customData));
        }
    };

    private MLVBLiveRoom(Context context) {
        this.context = context;
        // The IM listener is registered once per instance and removed in destroySharedInstance.
        V2TIMManager.getInstance().addSimpleMsgListener(imListener);
    }

    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new MLVBLiveRoom(context.getApplicationContext());
        }
        return instance;
    }

    /** 停止播放和推流，退出 IM 登录，释放单例 */
    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            // The listener is removed first so no signal arrives while playback and pushing stop.
            V2TIMManager.getInstance().removeSimpleMsgListener(instance.imListener);
            instance.stopAll();
            V2TIMManager.getInstance().logout(null);
            instance = null;
        }
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        this.listener = listener;
    }

    /** 初始化 IM（sdkAppID），登录 IM，并设置本人昵称和头像 */
    public void login(final LoginInfo loginInfo, final IMLVBLiveRoomListener.LoginCallback callback) {
        // sdkAppID is narrowed to int for initSDK; if init fails, login is never attempted.
        if (!V2TIMManager.getInstance().initSDK(context, (int) loginInfo.sdkAppID)) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_INITIALIZED, "IM SDK 初始化失败");
            return;
        }
        V2TIMManager.getInstance().login(loginInfo.userID, loginInfo.userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Name and avatar are set only after login succeeds; callback.onSuccess waits for
                // both steps, and a failure at either step reports that step's code.
                V2TIMManager.getInstance().setSelfInfo(loginInfo.userName, loginInfo.userAvatar, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** 本次登录进入过的直播间，从 index 起最多 count 个 */
    public void getRoomList(int index, int count, IMLVBLiveRoomListener.GetRoomListCallback callback) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "未登录");
            return;
        }
        // Both bounds are clamped to the list size, e.g. with 5 rooms, index 3 and count 10 give
        // rooms 3 and 4; an index past the end gives an empty list, and the copy keeps callers
        // from changing rooms.
        int from = Math.min(index, rooms.size());
        int to = Math.min(from + count, rooms.size());
        callback.onSuccess(new ArrayList<>(rooms.subList(from, to)));
    }

    /** 加入直播间 IM 群，成功后在 videoView 中播放 pullUrl（rtmp 或 flv） */
    public void enterRoom(final String roomID, final String pullUrl, final TXCloudVideoView videoView,
                          final IMLVBLiveRoomListener.EnterRoomCallback callback) {
        V2TIMManager.getInstance().joinGroup(roomID, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Room state changes only after the group join succeeds, so a failed join leaves
                // the previous room in place.
                MLVBLiveRoom.this.roomID = roomID;
                rooms.add(new RoomInfo(roomID, pullUrl));
                // Any earlier player is stopped before a new one is created, so only one main
                // stream plays.
                stopPlayer();
                player = new TXLivePlayer(context);
                player.setPlayerView(videoView);
                player.setPlayListener(new ITXLivePlayListener() {
                    @Override
                    public void onPlayEvent(int event, Bundle param) {
                        if (listener != null) {
                            // Every player event goes to onError with its event code and
                            // description, whatever its sign.
                            listener.onError(event, param.getString(TXLiveConstants.EVT_DESCRIPTION), param);
                        }
                    }
                });
                int playType = pullUrl.startsWith("rtmp://") ? TXLivePlayer.PLAY_TYPE_LIVE_RTMP : TXLivePlayer.PLAY_TYPE_LIVE_FLV;
                int result = player.startPlay(pullUrl, playType);
                if (result == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(result, "播放地址不合法");
                }
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** 停止播放和连麦，退出直播间 IM 群 */
    public void exitRoom(final IMLVBLiveRoomListener.ExitRoomCallback callback) {
        // Everything local stops before the group is left, and roomID is cleared at once so group
        // messages are ignored from here on; callback may be null.
        stopAll();
        String id = roomID;
        roomID = null;
        V2TIMManager.getInstance().quitGroup(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public void sendRoomTextMsg(String message, final IMLVBLiveRoomListener.SendRoomTextMsgCallback callback) {
        // Sends to the current roomID; callback must not be null, since both outcomes call it.
        V2TIMManager.getInstance().sendGroupTextMessage(message, roomID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage value) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** 发送直播间自定义消息（cmd 为消息类型），callback 可为 null */
    public void sendRoomCustomMsg(String cmd, String message, final IMLVBLiveRoomListener.SendRoomCustomMsgCallback callback) {
        // Wrapped as a "roomMsg" signal carrying type, cmd and msg fields, so receivers can tell
        // it apart from the handshake signals.
        JSONObject signal = signal("roomMsg");
        put(signal, "cmd", cmd);
        put(signal, "msg", message);
        V2TIMManager.getInstance().sendGroupCustomMessage(bytes(signal), roomID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage value) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /** 直播间 IM 群成员（含本人） */
    public void getAudienceList(final IMLVBLiveRoomListener.GetAudienceListCallback callback) {
        V2TIMManager.getInstance().getGroupMemberList(roomID, new V2TIMValueCallback<List<V2TIMUserInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserInfo> members) {
                ArrayList<AudienceInfo> audiences = new ArrayList<>();
                // For each member the nickname falls back to the user ID.
                for (V2TIMUserInfo member : members) {
                    audiences.add(new AudienceInfo(member.getUserID(), nameOf(member)));
                }
                callback.onSuccess(audiences);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** 向直播间申请连麦，等待主播应答；超时未应答回调 onTimeOut */
    public void requestJoinAnchor(String reason, final IMLVBLiveRoomListener.RequestJoinAnchorCallback callback) {
        JSONObject signal = signal("joinRequest");
        put(signal, "reason", reason);
        // The request goes to the whole group; the answer is expected as a one-to-one
        // "joinResponse".
        V2TIMManager.getInstance().sendGroupCustomMessage(bytes(signal), roomID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage value) {
                // Any earlier pending request is cancelled first without calling its callback, so
                // only the newest one can be answered or time out.
                cancelJoinRequest();
                joinRequestCallback = callback;
                joinTimeout = new Runnable() {
                    @Override
                    public void run() {
                        // The fields are cleared before onTimeOut so a late "joinResponse" finds
                        // no pending request.
                        joinRequestCallback = null;
                        joinTimeout = null;
                        callback.onTimeOut();
                    }
                };
                // The timer starts once the request has been sent and runs for 10 seconds on the
                // main thread.
                mainHandler.postDelayed(joinTimeout, JOIN_REQUEST_TIMEOUT_MILLIS);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** 开始连麦推流，推流开始后告知连麦主播 */
    public void joinAnchor(String pushUrl, final IMLVBLiveRoomListener.JoinAnchorCallback callback) {
        // Shared with startLocalPreview, so a preview started earlier keeps the same pusher.
        if (pusher == null) {
            pusher = new TXLivePusher(context);
        }
        final JSONObject signal = signal("joinAnchor");
        put(signal, "pushURL", pushUrl);
        // Replaces any listener left by an earlier joinAnchor call.
        pusher.setPushListener(new ITXLivePushListener() {
            // Ensures that only the first decisive event, push begin or a negative code, settles
            // callback; later events go to the room listener.
            private boolean begun;

            @Override
            public void onPushEvent(int event, Bundle param) {
                if (!begun && event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
                    begun = true;
                    // The "joinAnchor" signal with pushURL goes to linkAnchorID, the anchor who
                    // accepted, so requestJoinAnchor must have been accepted first.
                    V2TIMManager.getInstance().sendC2CCustomMessage(bytes(signal), linkAnchorID, new V2TIMValueCallback<V2TIMMessage>() {
                        @Override
                        public void onSuccess(V2TIMMessage value) {
                            // linked is set only after the anchor has been told, which lets
                            // onGroupSignal pass on anchorEnter and anchorExit.
                            linked = true;
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            pusher.stopPusher();
                            callback.onError(code, desc);
                        }
                    });
                } else if (!begun && event < 0) {
                    // A negative event before push begin counts as failure: pushing stops and
                    // callback gets that code.
                    begun = true;
                    pusher.stopPusher();
                    callback.onError(event, param.getString(TXLiveConstants.EVT_DESCRIPTION));
                } else if (begun && listener != null) {
                    // After the start, pusher events go to the room listener's onError.
                    listener.onError(event, param.getString(TXLiveConstants.EVT_DESCRIPTION), param);
                }
            }
        });
        int result = pusher.startPusher(pushUrl);
        // A non-zero start result is reported at once.
        if (result != 0) {
            callback.onError(result, "推流地址不合法");
        }
    }

    /** 结束连麦推流，停止播放其他连麦者，并告知连麦主播 */
    public void quitJoinAnchor(final IMLVBLiveRoomListener.QuitAnchorCallback callback) {
        // Local streams stop before the signal is sent and linkAnchorID is cleared, so a failed
        // send still leaves the link torn down.
        stopLink();
        String anchorID = linkAnchorID;
        linkAnchorID = null;
        V2TIMManager.getInstance().sendC2CCustomMessage(bytes(signal("quitAnchor")), anchorID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage value) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** 在 view 中显示本地摄像头预览；muteVideo 时不开摄像头，显示 setCameraMuteImage 设置的图片 */
    public void startLocalPreview(boolean frontCamera, boolean muteVideo, TXCloudVideoView view) {
        if (pusher == null) {
            pusher = new TXLivePusher(context);
        }
        previewView = view;
        this.muteVideo = muteVideo;
        // With video muted the camera is not started; updateMuteImage then covers the view if an
        // image is set.
        if (!muteVideo) {
            pusher.startCameraPreview(view);
        }
        updateMuteImage();
    }

    public void stopLocalPreview() {
        if (pusher != null) {
            pusher.stopCameraPreview(true);
        }
        // muteVideo is cleared and the cover updated before previewView is dropped, so the cover
        // is removed from the old view.
        muteVideo = false;
        updateMuteImage();
        previewView = null;
    }

    /** 关闭摄像头或暂停推流时显示的图片 */
    public void setCameraMuteImage(int drawableRes) {
        muteImage = drawableRes;
        // Takes effect at once on a preview that is already showing.
        updateMuteImage();
    }

    /** 在 view 中播放连麦者的加速拉流 */
    public void startRemoteView(AnchorInfo anchorInfo, TXCloudVideoView view, final IMLVBLiveRoomListener.PlayCallback callback) {
        // Stopping any player for the same user first keeps one player per user ID.
        stopRemoteView(anchorInfo);
        TXLivePlayer remotePlayer = new TXLivePlayer(context);
        remotePlayer.setPlayerView(view);
        remotePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                callback.onEvent(event, param);
                // onEvent always comes first; the begin event and negative codes then also get
                // onBegin or onError.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    callback.onBegin();
                } else if (event < 0) {
                    callback.onError(event, param.getString(TXLiveConstants.EVT_DESCRIPTION));
                }
            }
        });
        // Stored before startPlay and removed again if the start fails, so the map only holds
        // started players.
        remotePlayers.put(anchorInfo.userID, remotePlayer);
        int result = remotePlayer.startPlay(anchorInfo.accelerateURL, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
        if (result != 0) {
            remotePlayers.remove(anchorInfo.userID);
            callback.onError(result, "播放地址不合法");
        }
    }

    public void stopRemoteView(AnchorInfo anchorInfo) {
        TXLivePlayer remotePlayer = remotePlayers.remove(anchorInfo.userID);
        if (remotePlayer != null) {
            remotePlayer.stopPlay(true);
        }
    }

    /** 把 userID 踢出连麦 */
    public void kickoutJoinAnchor(String userID) {
        // No callback is given, so a failed send goes unreported.
        V2TIMManager.getInstance().sendC2CCustomMessage(bytes(signal("kickout")), userID, null);
    }

    /** 暂停推流：预览处显示暂停图片 */
    public void pausePusher() {
        // Only the cover image changes here; the pusher itself is not called.
        pushPaused = true;
        updateMuteImage();
    }

    public void resumePusher() {
        pushPaused = false;
        updateMuteImage();
    }

    private void onGroupSignal(String groupID, V2TIMUserInfo sender, JSONObject signal) {
        if (signal == null || listener == null) {
            return;
        }
        // optString returns "" for a missing type, which matches no branch.
        String type = signal.optString("type");
        String selfID = V2TIMManager.getInstance().getLoginUser();
        if ("roomMsg".equals(type)) {
            listener.onRecvRoomCustomMsg(groupID, sender.getUserID(), nameOf(sender), sender.getFaceUrl(),
                    signal.optString("cmd"), signal.optString("msg"));
        } else if ("joinRequest".equals(type)) {
            // The sender is the applicant and has no accelerate URL yet.
            listener.onRequestJoinAnchor(new AnchorInfo(sender.getUserID(), nameOf(sender), null), signal.optString("reason"));
        } else if (linked && ("anchorEnter".equals(type) || "anchorExit".equals(type))) {
            // Enter and exit are passed on only while this user is linked; the signal's own fields
            // name the co-host, not the sender.
            AnchorInfo anchorInfo = new AnchorInfo(signal.optString("userID"), signal.optString("userName"),
                    signal.optString("accelerateURL"));
            // This user's own enter or exit is skipped.
            if (anchorInfo.userID.equals(selfID)) {
                return;
            }
            if ("anchorEnter".equals(type)) {
                listener.onAnchorEnter(anchorInfo);
            } else {
                listener.onAnchorExit(anchorInfo);
            }
        }
    }

    private void onC2CSignal(V2TIMUserInfo sender, JSONObject signal) {
        if (signal == null) {
            return;
        }
        String type = signal.optString("type");
        // A response is used only while a request is pending, so answers after a timeout or a
        // newer request are ignored.
        if ("joinResponse".equals(type) && joinRequestCallback != null) {
            // Kept in a local variable because cancelJoinRequest clears the field before the
            // callback runs.
            IMLVBLiveRoomListener.RequestJoinAnchorCallback callback = joinRequestCallback;
            cancelJoinRequest();
            if (signal.optBoolean("accept")) {
                // The accepting user becomes linkAnchorID, the target of joinAnchor and
                // quitJoinAnchor.
                linkAnchorID = sender.getUserID();
                callback.onAccept();
            } else {
                callback.onReject(signal.optString("reason"));
            }
        } else if ("kickout".equals(type) && listener != null) {
            // Kickout is passed on from any sender, not only linkAnchorID, whether or not this
            // user is linked.
            listener.onKickoutJoinAnchor();
        }
    }

    private void cancelJoinRequest() {
        // Removing the Runnable keeps a pending timeout from firing after the request was answered
        // or replaced.
        if (joinTimeout != null) {
            mainHandler.removeCallbacks(joinTimeout);
        }
        joinTimeout = null;
        joinRequestCallback = null;
    }

    private void stopPlayer() {
        if (player != null) {
            player.stopPlay(true);
            player = null;
        }
    }

    /** 停止推流和所有连麦播放 */
    private void stopLink() {
        if (pusher != null) {
            pusher.stopPusher();
        }
        linked = false;
        // Every co-host player is stopped and the map emptied, so startRemoteView starts fresh on
        // the next link.
        for (TXLivePlayer remotePlayer : remotePlayers.values()) {
            remotePlayer.stopPlay(true);
        }
        remotePlayers.clear();
    }

    private void stopAll() {
        // Order: pending request, main player, co-host streams, then the local preview and its
        // cover.
        cancelJoinRequest();
        stopPlayer();
        stopLink();
        stopLocalPreview();
    }

    /** 关闭摄像头或暂停推流时，在预览处盖上暂停图片 */
    private void updateMuteImage() {
        // Shown only with a preview view, a non-zero image, and video muted or pushing paused;
        // e.g. after setCameraMuteImage and pausePusher while previewing, the cover appears.
        boolean show = previewView != null && muteImage != 0 && (muteVideo || pushPaused);
        // An existing cover is removed when it should hide or when the preview view has changed,
        // then recreated on the current view if needed.
        if (muteImageView != null && (!show || muteImageView.getParent() != previewView)) {
            ((ViewGroup) muteImageView.getParent()).removeView(muteImageView);
            muteImageView = null;
        }
        if (show) {
            if (muteImageView == null) {
                muteImageView = new ImageView(previewView.getContext());
                muteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Added as a full-size child of the preview, so it hides the video beneath it.
                previewView.addView(muteImageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            muteImageView.setImageResource(muteImage);
        }
    }

    private static String nameOf(V2TIMUserInfo user) {
        // An empty or null nickname falls back to the user ID.
        return TextUtils.isEmpty(user.getNickName()) ? user.getUserID() : user.getNickName();
    }

    private static JSONObject signal(String type) {
        JSONObject signal = new JSONObject();
        put(signal, "type", type);
        return signal;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // Turned into an unchecked exception so signal building needs no try blocks.
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] bytes(JSONObject signal) {
        // Signals travel as UTF-8 JSON bytes, the form that parse reads back.
        return signal.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject parse(byte[] customData) {
        try {
            return new JSONObject(new String(customData, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // Non-JSON payloads yield null, which both signal handlers ignore.
            return null;
        }
    }
}
