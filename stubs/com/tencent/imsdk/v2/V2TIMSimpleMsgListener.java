// Stand-in for the Tencent IM SDK (not served): messages arriving for the logged-in user, from a
// group they joined or sent to them alone.
package com.tencent.imsdk.v2;

public abstract class V2TIMSimpleMsgListener {
    public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMUserInfo sender, String text) {
    }

    public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMUserInfo sender, byte[] customData) {
    }

    public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
    }
}
