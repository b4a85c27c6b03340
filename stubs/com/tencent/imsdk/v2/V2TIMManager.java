// Stand-in for the Tencent IM SDK (not served; the IM service is not rebuilt), shaped after its
// V2TIM API, simplified. It keeps the IM state of this process: the SDK app id, the logged-in user
// (with the nickname and avatar they set), the groups with their members, and the messages the app
// sent. Calls need an initialised SDK and a logged-in user, group calls membership; answers and
// arriving messages come on the main thread. A test plays the IM service and the other users:
// deliverMemberJoined / deliverMemberQuit change a group's members, deliverGroupTextMessage /
// deliverGroupCustomMessage post to a group (the sender becomes a member; the app hears it when it
// is a member too), deliverC2CCustomMessage sends to the logged-in user, deliverMemberMuted mutes or
// unmutes a member (a muted member's group messages are refused), and sentMessages() lists what the
// app sent.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    public static final int ERR_SVR_GROUP_SHUTUP_DENY = 10017;

    private static V2TIMManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Map<String, V2TIMUserInfo>> groups = new HashMap<>();
    private final List<V2TIMMessage> sent = new ArrayList<>();
    private final Set<String> muted = new HashSet<>();
    private final List<V2TIMSimpleMsgListener> listeners = new CopyOnWriteArrayList<>();
    private int sdkAppID;
    private V2TIMUserInfo self;
    private long lastMsgID;

    private V2TIMManager() {
    }

    public static synchronized V2TIMManager getInstance() {
        if (instance == null) {
            instance = new V2TIMManager();
        }
        return instance;
    }

    public synchronized boolean initSDK(Context context, int sdkAppID) {
        if (sdkAppID <= 0) {
            return false;
        }
        this.sdkAppID = sdkAppID;
        return true;
    }

    public synchronized void unInitSDK() {
        leaveAllGroups();
        sdkAppID = 0;
        self = null;
    }

    /**
     * Any non-empty userSig is accepted and nothing checks it, whereas the IM service verifies the
     * signature and fails the login when it is invalid.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loggedInCheck(false);
            if (code == 0 && (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig))) {
                code = ERR_INVALID_PARAMETERS;
            }
            if (code == 0) {
                leaveAllGroups();
                self = new V2TIMUserInfo(userID, null, null);
            }
        }
        answer(callback, code);
    }

    public void logout(V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loggedInCheck(true);
            if (code == 0) {
                leaveAllGroups();
                self = null;
            }
        }
        answer(callback, code);
    }

    public synchronized String getLoginUser() {
        return self == null ? null : self.getUserID();
    }

    public void setSelfInfo(String nickName, String faceUrl, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loggedInCheck(true);
            if (code == 0) {
                self = new V2TIMUserInfo(self.getUserID(), nickName, faceUrl);
                for (Map<String, V2TIMUserInfo> members : groups.values()) {
                    if (members.containsKey(self.getUserID())) {
                        members.put(self.getUserID(), self);
                    }
                }
            }
        }
        answer(callback, code);
    }

    /**
     * Any non-empty group ID is accepted: members() creates an unknown group and the user is added
     * at once, whereas the IM service refuses a group that does not exist.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loggedInCheck(true);
            if (code == 0 && TextUtils.isEmpty(groupID)) {
                code = ERR_INVALID_PARAMETERS;
            }
            if (code == 0) {
                members(groupID).put(self.getUserID(), self);
            }
        }
        answer(callback, code);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = memberCheck(groupID);
            if (code == 0) {
                members(groupID).remove(self.getUserID());
            }
        }
        answer(callback, code);
    }

    /**
     * All members come back in one list with one answer, whereas the SDK's call also takes a
     * member filter and a sequence number and answers page by page.
     */
    public void getGroupMemberList(String groupID, V2TIMValueCallback<List<V2TIMUserInfo>> callback) {
        int code;
        List<V2TIMUserInfo> list = null;
        synchronized (this) {
            code = memberCheck(groupID);
            if (code == 0) {
                list = new ArrayList<>(members(groupID).values());
            }
        }
        answer(callback, code, list);
    }

    public String sendGroupTextMessage(String text, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, null, text, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, null, null, customData, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(null, userID, null, customData, callback);
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        listeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        listeners.remove(listener);
    }

    /** Test hook: a user joins the group. */
    public static void deliverMemberJoined(String groupID, V2TIMUserInfo user) {
        V2TIMManager im = getInstance();
        synchronized (im) {
            im.members(groupID).put(user.getUserID(), user);
        }
    }

    /** Test hook: a user leaves the group. */
    public static void deliverMemberQuit(String groupID, String userID) {
        V2TIMManager im = getInstance();
        synchronized (im) {
            im.members(groupID).remove(userID);
        }
    }

    /** Test hook: the group owner mutes (or unmutes) a member. */
    public static void deliverMemberMuted(String groupID, String userID, boolean mute) {
        V2TIMManager im = getInstance();
        synchronized (im) {
            if (mute) {
                im.muted.add(groupID + "/" + userID);
            } else {
                im.muted.remove(groupID + "/" + userID);
            }
        }
    }

    /** Test hook: another user posts a text to the group. */
    public static void deliverGroupTextMessage(String groupID, V2TIMUserInfo sender, String text) {
        getInstance().receive(groupID, sender, text, null);
    }

    /** Test hook: another user posts custom data to the group. */
    public static void deliverGroupCustomMessage(String groupID, V2TIMUserInfo sender, byte[] customData) {
        getInstance().receive(groupID, sender, null, customData);
    }

    /** Test hook: another user sends custom data to the logged-in user. */
    public static void deliverC2CCustomMessage(V2TIMUserInfo sender, byte[] customData) {
        getInstance().receive(null, sender, null, customData);
    }

    /** Test hook: the messages the app sent, oldest first. */
    public static List<V2TIMMessage> sentMessages() {
        V2TIMManager im = getInstance();
        synchronized (im) {
            return new ArrayList<>(im.sent);
        }
    }

    private String send(String groupID, String userID, String text, byte[] customData,
                        V2TIMValueCallback<V2TIMMessage> callback) {
        int code;
        V2TIMMessage message = null;
        synchronized (this) {
            if (groupID != null) {
                code = memberCheck(groupID);
                if (code == 0 && muted.contains(groupID + "/" + self.getUserID())) {
                    code = ERR_SVR_GROUP_SHUTUP_DENY;
                }
            } else {
                code = loggedInCheck(true);
                if (code == 0 && TextUtils.isEmpty(userID)) {
                    code = ERR_INVALID_PARAMETERS;
                }
            }
            if (code == 0) {
                message = new V2TIMMessage(String.valueOf(++lastMsgID), self, groupID, userID, text, customData);
                // The message is only recorded for sentMessages(), and no other member or
                // recipient receives it, whereas the SDK hands it to the IM service for delivery.
                sent.add(message);
            }
        }
        answer(callback, code, message);
        return message == null ? null : message.getMsgID();
    }

    private void receive(final String groupID, V2TIMUserInfo sender, final String text, final byte[] customData) {
        final V2TIMMessage message;
        synchronized (this) {
            boolean heard;
            if (groupID != null) {
                members(groupID).put(sender.getUserID(), sender);
                heard = self != null && members(groupID).containsKey(self.getUserID());
            } else {
                heard = self != null;
            }
            if (!heard) {
                return;
            }
            message = new V2TIMMessage(String.valueOf(++lastMsgID), sender, groupID,
                    groupID == null ? self.getUserID() : null, text, customData);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSimpleMsgListener listener : listeners) {
                    if (groupID == null) {
                        listener.onRecvC2CCustomMessage(message.getMsgID(), message.getSender(), customData);
                    } else if (text != null) {
                        listener.onRecvGroupTextMessage(message.getMsgID(), groupID, message.getSender(), text);
                    } else {
                        listener.onRecvGroupCustomMessage(message.getMsgID(), groupID, message.getSender(), customData);
                    }
                }
            }
        });
    }

    private Map<String, V2TIMUserInfo> members(String groupID) {
        Map<String, V2TIMUserInfo> members = groups.get(groupID);
        if (members == null) {
            members = new LinkedHashMap<>();
            groups.put(groupID, members);
        }
        return members;
    }

    private void leaveAllGroups() {
        if (self != null) {
            for (Map<String, V2TIMUserInfo> members : groups.values()) {
                members.remove(self.getUserID());
            }
        }
    }

    /** 0, or why the call cannot be made: SDK not initialised, or (when needed) nobody logged in. */
    private int loggedInCheck(boolean needLogin) {
        if (sdkAppID == 0) {
            return ERR_SDK_NOT_INITIALIZED;
        }
        return needLogin && self == null ? ERR_SDK_NOT_LOGGED_IN : 0;
    }

    private int memberCheck(String groupID) {
        int code = loggedInCheck(true);
        if (code == 0 && (TextUtils.isEmpty(groupID) || !members(groupID).containsKey(self.getUserID()))) {
            code = ERR_NOT_GROUP_MEMBER;
        }
        return code;
    }

    private void answer(final V2TIMCallback callback, final int code) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, describe(code));
                }
            }
        });
    }

    private <T> void answer(final V2TIMValueCallback<T> callback, final int code, final T value) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(code, describe(code));
                }
            }
        });
    }

    private static String describe(int code) {
        switch (code) {
            case ERR_SDK_NOT_INITIALIZED:
                return "IM SDK 未初始化";
            case ERR_SDK_NOT_LOGGED_IN:
                return "未登录";
            case ERR_INVALID_PARAMETERS:
                return "参数错误";
            case ERR_SVR_GROUP_SHUTUP_DENY:
                return "已被禁言";
            default:
                return "不是群组成员";
        }
    }
}
