package com.velvaro.yunshanwu.chat

/**
 * Tencent IM settings.
 */
object AppConfig {
    @JvmField var DEMO_SDK_APPID = 1400746702
}
