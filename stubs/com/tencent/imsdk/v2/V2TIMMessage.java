// Stand-in for the Tencent IM SDK (not served): a message, to a group (groupID) or to one user
// (userID), carrying either text or custom bytes.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private final String msgID;
    private final V2TIMUserInfo sender;
    private final String groupID;
    private final String userID;
    private final String text;
    private final byte[] customData;

    V2TIMMessage(String msgID, V2TIMUserInfo sender, String groupID, String userID, String text, byte[] customData) {
        this.msgID = msgID;
        this.sender = sender;
        this.groupID = groupID;
        this.userID = userID;
        this.text = text;
        this.customData = customData;
    }

    public String getMsgID() {
        return msgID;
    }

    /**
     * Gives the sender's whole user info, whereas the SDK's getSender returns only the sender's
     * userID string.
     */
    public V2TIMUserInfo getSender() {
        return sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserID() {
        return userID;
    }

    public String getText() {
        return text;
    }

    public byte[] getCustomData() {
        return customData;
    }
}
