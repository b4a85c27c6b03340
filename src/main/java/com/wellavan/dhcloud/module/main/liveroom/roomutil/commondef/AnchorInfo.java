/*
 * Holds one co-hosting anchor's user ID, name and accelerated play URL; all fields are public and
 * can be changed after construction.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 连麦主播信息：用户ID、昵称和加速拉流地址
 */
public class AnchorInfo {
    public String userID;
    public String userName;
    public String accelerateURL;

    public AnchorInfo(String userID, String userName, String accelerateURL) {
        this.userID = userID;
        this.userName = userName;
        this.accelerateURL = accelerateURL;
    }
}
