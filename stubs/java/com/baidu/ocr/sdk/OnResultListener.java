// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a recognition server that can't be had here: only the members this app calls.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/** The answer of an OCR call, on the main thread. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
