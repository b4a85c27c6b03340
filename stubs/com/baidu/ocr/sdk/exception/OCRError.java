// Stand-in for the Baidu AI OCR SDK (not served): a failed OCR request; the message carries the
// error code in brackets, "[code] text".
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(int errorCode, String message) {
        super("[" + errorCode + "] " + message);
    }
}
