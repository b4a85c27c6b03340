package com.wellavan.dhcloud.app;

import app.support.util.CommonUtil;

/**
 *类功能：APP中各目录
 */

public class AppDirs {
    /**
     * 数据库所在目录
     */
    public static final String databaseDir = CommonUtil.getAppRootDir() + "database";

    /**
     * 相机目录
     */
    public static final String cameraDir = CommonUtil.getAppRootDir() + "data/camera";

    /**
     * 相机临时目录
     */
    public static final String imageDir = CommonUtil.getAppRootDir() + "data/cameratmp/";

    /**
     * 识别模型目录（相机检测时的中间图片也写在这里）
     */
    public static final String tfDir = CommonUtil.getAppRootDir() + "data/tf";

    /**
     * tmp目录
     */
    public static final String tmpDir = CommonUtil.getCacheRootDir() + "data/tmp/";

    /**
     * jsbridge 操作的文件
     */
    public static final String fileDir = CommonUtil.getAppRootDir() + "data/jsbridgetmp/";

    /**
     * 自动缓存目录
     */
    public static final String autoCacheDir = CommonUtil.getAppRootDir() + "data/autocache/";

    /**
     * temp目录
     */
    public static final String tempDir = CommonUtil.getCacheRootDir() + "data/temp/";

    /**
     * 用于保存日志的目录
     */
    public static final String logDir = CommonUtil.getCacheRootDir() + "data/log/";

    /**
     * 应用根目录（只删除此目录下的文件）
     */
    public static final String appDir = CommonUtil.getAppRootDir();

    /**
     * 录音文件（wav，localId 即此目录下的文件名）
     */
    public static final String voiceDir = CommonUtil.getAppRootDir() + "data/voice/";

    /**
     * 录音中间文件（pcm）
     */
    public static final String pcmDir = CommonUtil.getCacheRootDir() + "data/pcm/";
}
