// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.entity;

/** The captured image (JPEG, Base64) of a recognition; null when nothing was captured. */
public class OcrProcessResult {
    public String imageBase64Str;
}
