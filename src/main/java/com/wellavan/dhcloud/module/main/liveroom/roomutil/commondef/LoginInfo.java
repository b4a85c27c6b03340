/*
 * Holds the user data needed to log in; each field keeps its Java default until assigned.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 登录直播间（IM）所需的用户信息
 */
public class LoginInfo {
    public long sdkAppID;
    public String userID;
    public String userSig;
    public String userName;
    public String userAvatar;
}
