package com.velvaro.yunshanwu.ui.temple.ui

import android.view.View

import com.velvaro.yunshanwu.utils.dialog.DistanceTipsDialog

/**
 * RitualDetailAct, an offering's join button: the user is outside the temple's range. "我知道了" only closes the dialog, which it does itself.
 */
class DistanceTipsOnClickThird : DistanceTipsDialog.OnClick {
    override fun click(view: View, price: String) {
    }
}
