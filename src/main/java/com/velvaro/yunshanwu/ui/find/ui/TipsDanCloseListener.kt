package com.velvaro.yunshanwu.ui.find.ui

import android.view.View

import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

/**
 * TipsDanDialog handler whose click ignores every view; taps change nothing here.
 */
class TipsDanCloseListener internal constructor() : TipsDanDialog.OnClick {

    override fun click(view: View?) {

    }
}
