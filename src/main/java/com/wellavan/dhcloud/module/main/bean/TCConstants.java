package com.wellavan.dhcloud.module.main.bean;

public class TCConstants {
    /**
     * 意图常量
     * Intention constants
     */
    public static final int REQ_CODE_ENTERROOM = 1002;//进入房间Activity跳转代码

    /**
     * 直播间状态
     * zhibo state
     */
    public static final String LIVESTATE_ING = "1";//直播中
    /**
     * These values match live_status in ZhiboItem: "0" not started, "1" live, "2" ended. They are
     * strings, so compare them with equals, not ==.
     */
    public static final String LIVESTATE_END = "2";//直播结束
    public static final String LIVESTATE_NOT = "0";//未开始


    public static final int ZHIBO_NOTICELENGTH_NO = 0;
    public static final int ZHIBO_NOTICELENGTH_60 = 60;//直播时的公告显示长度
    public static final int ZHIBO_NOTICELENGTH_120 = 120;//预告时的公告显示长度

    /**
     * 消息类型
     * */
    public static final int IMCMD_PLAIN_TEXT = 1;//文本消息

    /**
     * IMCMD values run from 1 to 16, with 5 not assigned here and 10 placed out of order. Keep
     * each one distinct.
     */
    public static final int IMCMD_ENTER_LIVE = 2;//观众自定义进房消息
    public static final int IMCMD_EXIT_LIVE = 3;//观众自定义退房消息
    public static final int IMCMD_PRAISE = 4;//观众自定义点赞消息
    public static final int IMCMD_NOTSPEAK = 10;//观众被禁言消息

    public static final int IMCMD_ANCHOREXIT = 6;//主播退出自定义系统消息

    public static final int IMCMD_SENDMENU = 7;//发送商品----发送菜单消息
    public static final int IMCMD_SENDNOTICE = 8;//发送公告
    public static final int IMCMD_ADDCART = 9;//发送商品----发送加入购物车消息
    public static final int IMCMD_TOSPEAK = 11;//观众操作解除禁言消息
    public static final int IMCMD_TOLINKMIC = 12;//观众连麦申请
    public static final int IMCMD_LINKMICERROR = 13;//连麦异常通知消息
    public static final int IMCMD_TOLINKMICERESULT = 14;//主播连麦响应结果消息
    public static final int IMCMD_SAHUA = 15;//连麦观众撒花消息

    public static final int IMCMD_GUZHANG = 16;//流遗漏通知消息

    /**
     * 观众端弹幕消息
     * the ordinary text message
     */
    public static final int TEXT_TYPE = 0;//常规消息

    /**
     * These list types (0 to 4) share values with the IMCMD codes; for example, 1 is both
     * MEMBER_ENTER and IMCMD_PLAIN_TEXT. Never read an int from one group as the other.
     */
    public static final int MEMBER_ENTER = 1;//进房
    public static final int MEMBER_EXIT = 2;//退房
    public static final int MEMBER_PRAISE = 3;//点赞
    public static final int MEMBER_NOTSPEAK = 4;//禁言

}
