/*
 * Supplies an AuthTipsDialog click handler whose click callback does nothing.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

class TempleAddActAuthTipsListener : AuthTipsDialog.OnClick {
    override fun click(view: View?) {
    }
}
