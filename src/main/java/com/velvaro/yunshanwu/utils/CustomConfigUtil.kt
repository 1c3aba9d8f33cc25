package com.velvaro.yunshanwu.utils

import com.tencent.ocr.sdk.common.CustomConfigUi

/**
 * Looks of the OCR capture page used by the ID card scan (IdentityIDAct).
 */
class CustomConfigUtil private constructor() {

    /** The capture page for scanning either side of the ID card. */
    val switchConfig = CustomConfigUi()

    companion object {
        private val INSTANCE = CustomConfigUtil()

        @JvmStatic fun getInstance() = INSTANCE
    }
}
