/*
 * Holds a room ID and its mixed play URL, set by the constructor and left public and mutable.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 直播间信息：房间ID（IM群ID）和拉流地址
 */
public class RoomInfo {
    public String roomID;
    public String mixedPlayURL;

    public RoomInfo(String roomID, String mixedPlayURL) {
        this.roomID = roomID;
        this.mixedPlayURL = mixedPlayURL;
    }
}
