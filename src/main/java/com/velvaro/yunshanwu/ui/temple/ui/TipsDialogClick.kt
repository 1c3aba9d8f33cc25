package com.velvaro.yunshanwu.ui.temple.ui

import android.view.View

import com.velvaro.yunshanwu.utils.dialog.DistanceTipsDialog

/**
 * OnlineMarkRitualAct, booking out of the temple's range. "我知道了" only closes the dialog, which it does itself;
 * the booking is not sent.
 */
class TipsDialogClick(private val act: OnlineMarkRitualAct) : DistanceTipsDialog.OnClick {
    override fun click(view: View, price: String) {
    }
}
