package com.velvaro.yunshanwu.utils

import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The image loader handed to EasyPhotos' album. The album stand-in picks through the system picker
 * and asks its engine for nothing, so there is nothing to load here.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val INSTANCE = GlideEngine()

        @JvmStatic fun getInstance() = INSTANCE
    }
}
