/*
 * Response model whose data field holds one inner object carrying the certification status; the
 * envelope fields come from BaseResponse.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.net.task.BaseResponse;

/**
 * Reply of the company certification query: data.auth_status, "0" to "3".
 */
public class HttpCertificationResponse extends BaseResponse {

    private Certification data;

    public Certification getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing response; the status
     * stays raw text and is never parsed.
     */
    public class Certification {

        private String auth_status;

        public String getAuth_status() {
            return auth_status;
        }
    }
}
