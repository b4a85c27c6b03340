/*
 * Holds a response whose data payload is a CountOrder with three integer order counters, read
 * through getData() once the response has been filled. getData() returns null until setData runs.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.net.task.BaseResponse;

public class HttpCountOrderResponse extends BaseResponse {

    private CountOrder data;

    public CountOrder getData() {
        return data;
    }

    public void setData(CountOrder data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one directly needs an enclosing HttpCountOrderResponse
     * instance. A counter that is never set stays 0, so a missing count reads the same as a real
     * zero.
     */
    public class CountOrder{

        //待发货
        private int to_be_delivered_count;
        //待确认
        private int to_be_confirmed_count;
        //待签收
        private int to_be_signed_count;

        public int getTo_be_confirmed_count() {
            return to_be_confirmed_count;
        }

        public int getTo_be_delivered_count() {
            return to_be_delivered_count;
        }

        public int getTo_be_signed_count() {
            return to_be_signed_count;
        }

        public void setTo_be_confirmed_count(int to_be_confirmed_count) {
            this.to_be_confirmed_count = to_be_confirmed_count;
        }

        public void setTo_be_delivered_count(int to_be_delivered_count) {
            this.to_be_delivered_count = to_be_delivered_count;
        }

        public void setTo_be_signed_count(int to_be_signed_count) {
            this.to_be_signed_count = to_be_signed_count;
        }
    }

}
