package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import org.json.JSONObject

class DeleteCommentClickListener internal constructor(private val act: TiwenDetailAct, private val item: JSONObject) : DeleteDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            // delete entry of the long-press dialog
            R.id.tv_delete -> {
                // Asks for confirmation first; the comment is deleted only when DeleteCommentConfirm
                // sees the confirm button.
                val dialog = TipsDialog(act, DeleteCommentConfirm(act, item))
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("你确定要删除该回复吗？")
                dialog.setConfirmText("确定")
            }
        }
    }
}
