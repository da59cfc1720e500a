// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a recognition server that can't be had here: only the members this app calls.
package com.baidu.ocr.sdk.exception;

/** A failed OCR call: its code and message. */
public class OCRError extends Exception {
    public static final int ACCESS_TOKEN_NOT_INIT = 110;
    public static final int IMAGE_NOT_RECOGNISED = 216633;
    public static final int IMAGE_UNREADABLE = 216201;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
