/*
 * Response holder for one ZhiboItem whose success flag and data are set through its setters rather
 * than read from the envelope.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

/**
 * Pull data of one live session. ZhiboPullRequest fills it by hand from the reply, taking the
 * reply's own "success" flag as the outcome.
 */
public class HttpGetZbPullDataResponse extends BaseResponse {

    private boolean success;
    private ZhiboItem data;

    /**
     * Overrides the inherited success check so callers see the flag given to setSuccess, which is
     * false until it is set.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ZhiboItem getData() {
        return data;
    }

    public void setData(ZhiboItem data) {
        this.data = data;
    }
}
