/*
 * Implements the auth tips dialog callback with a click handler that does nothing.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

class AuthTipsOnClick : AuthTipsDialog.OnClick {
    override fun click(view: View?) {
    }

}
