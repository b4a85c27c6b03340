/*
 * Describes one upload call to the server's /fhUpload/ endpoint, carrying file metadata as
 * parameters and the local path of the file, and turns the raw reply into an UploadResult for the
 * handler.
 */
package com.wellavan.dhcloud.module.uploadfile.task;

import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

import com.wellavan.dhcloud.module.uploadfile.bean.UploadResult;

public class UploadRequest extends RequestTask {
    private UploadResult result;
    private String fileName;
    private String uploadDir;
    private String filePath;

    /**
     * The tenantId argument receives whichever id the caller chose; the uploadDir argument goes
     * into the parameters, while the field of that name is set from others.
     */
    public UploadRequest(Handler handler, String fileName, String fileSize, String tenantId, String uploadDir, String others, String filePath) {
        setType(12);
        setUrl(CommonUtil.getServerUrl() + "/fhUpload/");
        setHandler(handler);

        params.put("client_code", "example_client");
        params.put("fileName", fileName);
        params.put("fileSize", fileSize);
        params.put("tenantId", tenantId);
        params.put("uploadDir", uploadDir);

        setUploadDir(others);
        setFilePath(filePath);
        setFileName(fileName);
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public UploadResult getResult() {
        return result;
    }

    @Override
    public boolean parseResponse(String response) {
        if (result == null) {
            result = new UploadResult();
        }
        // The whole response body becomes the result code, so a successful reply must be exactly
        // "0".
        result.setResultCode(response);
        return false;
    }

}
