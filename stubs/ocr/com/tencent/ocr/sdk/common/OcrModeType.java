// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.common;

public enum OcrModeType {
    /** Captures by itself once a card is found, with a manual shutter as well. */
    OCR_DETECT_AUTO_MANUAL
}
