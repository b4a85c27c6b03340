package com.wellavan.dhcloud.jsbridge;

/**
 * 处理完成后回调接口
 */
public interface CallbackFunction {
    /**
     * 网页端的回调函数
     * 
     * @param data
     *            网页端的回调数据
     */
    void onResult(String data);
}
