package com.velvaro.yunshanwu.ui.temple.ui

import android.view.View

import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

/**
 * RitualDetailAct's note shown while the call-phone permission is asked. The dialog only explains the system permission prompt and closes itself; no click needs an answer.
 */
class CallPhoneTipsOnClick : AuthTipsDialog.OnClick {
    override fun click(view: View?) {
    }
}
