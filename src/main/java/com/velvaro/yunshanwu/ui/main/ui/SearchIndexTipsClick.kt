package com.velvaro.yunshanwu.ui.main.ui

import android.view.View

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

class SearchIndexTipsClick internal constructor(private val act: SearchIndexAct) : TipsDialog.OnClick {
    override fun click(v: View?) {
        // Only tv_confirm acts and other views are ignored. A null view throws.
        when (v!!.id) {
            R.id.tv_confirm -> {
                act.clear()
            }
        }
    }
}
