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

    /**
     * 应用根目录（只删除此目录下的文件）
     */
    public static final String appDir = CommonUtil.getAppRootDir();

    public static final String rootPath = appDir;

    /**
     * Realm 数据库文件目录
     */
    public static final String dataDir = databaseDir;

    /**
     * 登录、供应商及首页数据的缓存文件：写入和读取都在这一个目录
     */
    public static final String dirPath = autoCacheDir;

    public static final String cachePath = autoCacheDir;

    public static final String CACHE_DIR = autoCacheDir;

    public static final String dataPath = autoCacheDir;

    public static final String cacheDirPath = autoCacheDir;

    /**
     * 日志目录（推送 SDK 的日志也写在这里）
     */
    public static final String logDirPath = logDir;

    public static final String pushAppKey = logDir;

    /**
     * 交给网页的图片（localId 即此目录下的文件名）
     */
    public static final String imageDir = cameraTmpDir + "/";

    public static final String dir = imageDir;

    /**
     * jsbridge 下载、打开的文件
     */
    public static final String fileDir = jsBridgeTmpDir;

    /**
     * 录音文件（wav，localId 即此目录下的文件名）
     */
    public static final String voiceDir = CommonUtil.getAppRootDir() + "data/voice/";

    public static final String wavDir = voiceDir;

    /**
     * 录音中间文件（pcm）
     */
    public static final String pcmDir = CommonUtil.getCacheRootDir() + "data/pcm/";
}
