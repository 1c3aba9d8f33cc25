package com.velvaro.yunshanwu.utils

import android.content.Context
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.valtavia.library.utils.toast.ToastManager

/**
 * Result of a QQ share, told to the user as a toast.
 */
class BaseUIListener(private val context: Context?) : IUiListener {

    override fun onComplete(response: Any?) {
        ToastManager.showShortText(context, "分享成功")
    }

    override fun onError(error: UiError?) {
        ToastManager.showShortText(context, "分享失败")
    }

    override fun onCancel() {
        ToastManager.showShortText(context, "取消分享")
    }

    override fun onWarning(code: Int) {}
}
