package com.velvaro.yunshanwu.ui.find.ui

import android.content.Intent
import android.view.View

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.dialog.AllCommentDialog

class MoreCommentClickListener internal constructor(private val act: TiwenDetailAct) : AllCommentDialog.OnClick {

    /**
     * commentNum is taken as a user id, stored in Apps.uid and sent as the "uid" extra. Only
     * iv_head reacts.
     */
    override fun click(view: View?, commentNum: Int) {
        when (view!!.id) {
            R.id.iv_head -> {
                Apps.uid = commentNum
                val intent = Intent(act, UserHomeAct::class.java)
                intent.putExtra("uid", commentNum)
                act.startActivity(intent)
            }
        }

    }
}
