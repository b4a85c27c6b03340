/*
 * Wraps a response whose data payload carries one authentication status string, read through
 * getData().getAuth_status(); getData() returns null until data is set.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.net.task.BaseResponse;

public class HttpPersonCertiResponse extends BaseResponse {

    private PersonCertification data;

    public PersonCertification getData() {
        return data;
    }

    public void setData(PersonCertification data) {
        this.data = data;
    }

    public class PersonCertification{
        public String getAuth_status() {
            return auth_status;
        }

        public void setAuth_status(String auth_status) {
            this.auth_status = auth_status;
        }

        /**
         * Kept as a String, so callers compare the status as text, not as a number.
         */
        private String auth_status;


    }
}
