// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

public interface ISdkOcrEntityResultListener<T> {
    void onProcessSucceed(T result, OcrProcessResult processResult);

    void onProcessFailed(String errorCode, String message, OcrProcessResult processResult);
}
