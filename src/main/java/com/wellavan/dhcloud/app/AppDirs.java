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
    public static final String cameraTmpDir = CommonUtil.getAppRootDir() + "data/cameratmp";

    /**
     * tmp目录
     */
    public static final String tmpDir = CommonUtil.getCacheRootDir() + "data/tmp/";

    /**
     * jsbridge 操作的文件
     */
    public static final String jsBridgeTmpDir = CommonUtil.getAppRootDir() + "data/jsbridgetmp/";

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
}
