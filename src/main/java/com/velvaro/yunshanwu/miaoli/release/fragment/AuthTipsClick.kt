/*
 * AuthTipsDialog click handler whose click ignores the view and does nothing.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

internal class AuthTipsClick :
    AuthTipsDialog.OnClick {
    override fun click(view: View?) {}
}
