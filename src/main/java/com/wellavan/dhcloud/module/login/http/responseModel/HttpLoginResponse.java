/*
 * Response model for login. Its data field holds a LoginData with the session token and refresh
 * token plus their expiry values, the user's mobile number and uid, three URL strings, the
 * selected supplier with a flag for a default supplier, and two OCR key strings. Every member only
 * stores or returns a field; nothing validates, converts or links the values.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

public class HttpLoginResponse extends BaseResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /**
     * Inner and not static, so a LoginData can only be created against an HttpLoginResponse
     * instance. Object fields read as null, and numeric and boolean fields as 0 or false, until
     * they are set.
     */
    public class LoginData {
        private boolean hasDefaultSupplier;
        private String token;
        /**
         * Stored as a raw long with no conversion here, so its unit is whatever the setter was
         * given; the same holds for refreshTokenExpireTime.
         */
        private long tokenExpireTime;
        private String refreshToken;
        private long refreshTokenExpireTime;

        private String mobile;
        private String pns_url;
        private String upload_url;
        private String image_url;
        private long uid;
        /**
         * Set independently of hasDefaultSupplier, and nothing here keeps the two consistent, so a
         * reader must check this for null itself.
         */
        private SelectedSupplier selectedSupplier;
        private String baidu_ocr_apikey;
        private String baidu_ocr_secretkey;

        public String getBaidu_ocr_apikey() {
            return baidu_ocr_apikey;
        }

        public String getBaidu_ocr_secretkey() {
            return baidu_ocr_secretkey;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPns_url() {
            return pns_url;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public long getRefreshTokenExpireTime() {
            return refreshTokenExpireTime;
        }

        public SelectedSupplier getSelectedSupplier() {
            return selectedSupplier;
        }

        public String getToken() {
            return token;
        }

        public long getTokenExpireTime() {
            return tokenExpireTime;
        }

        public long getUid() {
            return uid;
        }

        public String getUpload_url() {
            return upload_url;
        }

        public boolean isHasDefaultSupplier() {
            return hasDefaultSupplier;
        }

        public void setBaidu_ocr_apikey(String baidu_ocr_apikey) {
            this.baidu_ocr_apikey = baidu_ocr_apikey;
        }

        public void setBaidu_ocr_secretkey(String baidu_ocr_secretkey) {
            this.baidu_ocr_secretkey = baidu_ocr_secretkey;
        }

        public void setHasDefaultSupplier(boolean hasDefaultSupplier) {
            this.hasDefaultSupplier = hasDefaultSupplier;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPns_url(String pns_url) {
            this.pns_url = pns_url;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setRefreshTokenExpireTime(long refreshTokenExpireTime) {
            this.refreshTokenExpireTime = refreshTokenExpireTime;
        }

        public void setSelectedSupplier(SelectedSupplier selectedSupplier) {
            this.selectedSupplier = selectedSupplier;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTokenExpireTime(long tokenExpireTime) {
            this.tokenExpireTime = tokenExpireTime;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setUpload_url(String upload_url) {
            this.upload_url = upload_url;
        }
    }
}
