// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.common;

/** Looks of the capture page; the defaults are used. */
public class CustomConfigUi {
}
