/*
 * Holds one audience member's user ID and name, set by the constructor and left public.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 直播间观众信息（直播间IM群成员）
 */
public class AudienceInfo {
    public String userID;
    public String userName;

    public AudienceInfo(String userID, String userName) {
        this.userID = userID;
        this.userName = userName;
    }
}
