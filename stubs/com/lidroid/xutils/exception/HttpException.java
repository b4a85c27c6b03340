// Stand-in for xUtils 2 (not served), its HttpException: a request that failed, by an I/O error or
// by a non-2xx status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int statusCode, String reason) {
        // Unlike xUtils 2, which keeps the status apart (getExceptionCode), this folds it into the
        // message, e.g. "404 Not Found".
        super(statusCode + " " + reason);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
