package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

/**
 * TipsDanDialog handler that takes no action for any clicked view.
 */
class TipsDanConfirmClick : TipsDanDialog.OnClick {
    override fun click(view: View?) {
    }
}
