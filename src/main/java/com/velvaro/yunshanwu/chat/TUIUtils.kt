package com.velvaro.yunshanwu.chat

import com.tencent.qcloud.tuicore.TUILoginConfig

/**
 * TUIKit helpers.
 */
object TUIUtils {
    /** Sign-in options for TUILogin.login: the defaults. */
    @JvmStatic fun getLoginConfig() = TUILoginConfig()
}
