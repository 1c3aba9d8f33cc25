package com.velvaro.yunshanwu.ui.find.ui

import android.view.View

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

/**
 * Only the confirm button calls deleteAnswer; other view ids do nothing.
 */
class DeleteAnswerClickListener internal constructor(private val act: TiwenDetailAct) : TipsDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> act.deleteAnswer()
        }
    }
}
