package com.velvaro.yunshanwu.ui.temple.ui

import android.view.View

import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

/**
 * OnlineMarkRitualAct's note shown while the location permission is asked. The dialog only explains the system permission prompt and closes itself; no click needs an answer.
 */
class LocationClick : AuthTipsDialog.OnClick {
    override fun click(view: View?) {
    }
}
