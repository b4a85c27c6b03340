// Stand-in for xUtils 2 (not served), its ResponseInfo: result is the response body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /**
     * Unlike xUtils 2, no status code or headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
