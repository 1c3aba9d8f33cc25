package com.velvaro.yunshanwu.ui.find.ui

import android.view.View

import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

/**
 * Click handler for a TipsDanDialog that does nothing with any view.
 */
class TipsDanClickListener internal constructor() : TipsDanDialog.OnClick {

    override fun click(view: View?) {

    }
}
