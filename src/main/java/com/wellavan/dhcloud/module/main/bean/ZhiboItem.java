/*
 * Carries one live room's data as public String fields that callers read and write directly, with
 * no accessors. It implements Serializable so the whole object can go through Java serialization.
 * Counts, times and status codes all stay Strings, and live_status uses the same "0", "1" and "2"
 * strings as TCConstants.LIVESTATE_NOT, LIVESTATE_ING and LIVESTATE_END.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing a field changes it.
 */
public class ZhiboItem implements Serializable {
    /**
     * 直播间ID
     */
    public String live_id;
    /**
     * 直播间主题
     */
    public String theme_content;
    /**
     * 直播间运营方
     */
    public String anchor_tenant_name;

    /**
     * 主播名（小团队或个人主播使用该字段）
     */
    public String anchor_name;
    /**
     * 主播头像url（小团队或个人主播使用该字段）
     */
    public String anchor_face;
    /**
     * 直播计划开始时间(整形)
     */
    public String reserve_time;
    /**
     * 直播的状态，0未开始，1进行中，2已结束
     */
    public String live_status;
    /**
     * 观看人数
     */
    public String watch_num;
    /**
     * 点赞数
     */
    public String like_num;
    /**
     * 产品数量
     */
    public String product_num;
    /**
     * 优惠数量
     */
    public String promotion_num;
    /**
     * 直播简介
     */
    public String introduce;
    /**
     * 直播简介是否有单/多个按钮跳转的url（一旦有url，需做跳转）
     */
    public String btn_share;

    public String share_url;
    /**
     * 直播间封面图url
     */
    public String cover_picture;
    /**
     * 状态为1时展示的直播url
     */
    public String pull_url;
    /**
     * 直播加速拉流地址
     */
    public String accelerate_push_url;
    /**
     * 拉流方式 0:rtmp 1:flv
     */
    public String pull_stream_type;
    /**
     * IM登录用户ID
     */
    public String im_id;
    /**
     * IM登录用户名
     */
    public String im_name;
    /**
     * IMAppID
     */
    public String im_appid;
    /**
     * IM登录账号的签名
     */
    public String im_usersig;
    /**
     * IM群ID
     */
    public String im_group_id;

    //预告时的公告，
    //直播时的公告
    public String live_notice;

    public String anchor;

    public String customer_data;

}
