/*
 * Routes taps in a question's share dialog. The four share targets clear act.content before
 * calling their show method, with ll_friends going to showQQ and ll_zone to showZone, and tv_share
 * opens a confirmation for deleting the question.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.dialog.ShareQuestionDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

class ShareQuestionTipsListener internal constructor(private val act: TiwenDetailAct) : ShareQuestionDialog.OnClick {

    override fun click(view: View) {
        when (view.id) {
            R.id.ll_friends -> {
                act.content = ""
                act.showQQ()
            }
            R.id.ll_pyq -> {
                act.content = ""
                act.showPyq()
            }
            R.id.ll_wechat -> {
                act.content = ""
                act.showWei()
            }
            R.id.ll_zone -> {
                act.content = ""
                act.showZone()
            }
            R.id.tv_share -> {
                // An empty token opens LoginActivity instead, and no dialog is shown.
                if (act.token == "") {
                    act.onIntent(LoginActivity::class.java)
                    return
                }
                // The deletion itself is left to DeleteQuestionClick, which receives this dialog's
                // clicks.
                val dialog = TipsDialog(act, DeleteQuestionClick(act))
                dialog.show()
                dialog.setTipsTitle("删除问题")
                dialog.setTips("你确定要删除该问题吗？")
                dialog.setConfirmText("确定")
            }
        }
    }
}
