/*
 * A full-width, vertically centred confirmation dialog built on BaseDialog, with a cancel view and
 * a confirm view. initLayoutId supplies the layout, initWindow sizes and positions the window, and
 * initView registers both button ids with BaseDialog. onViewClick handles the two ids the same
 * way. It passes the tapped view to the optional OnClick and then dismisses, so a caller tells the
 * buttons apart by view id.
 */
package com.tencent.qcloud.tuikit.timcommon.classicui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.library.utils.dialog.BaseDialog
import com.tencent.qcloud.tuikit.timcommon.R

class ClearTipsDialog : BaseDialog {
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_clear_tips
    }

    override fun initWindow() {
        // window!! assumes BaseDialog calls this once the dialog has a window, and it throws
        // otherwise.
        val params = window!!.attributes
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun initData() {
    }

    override fun initView() {
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.tv_confirm)
    }


    fun setTips(){
        // The message view is looked up on each call, so this needs the layout already inflated;
        // it replaces any existing message with a fixed Chinese warning that deleting the
        // conversation clears all chat history.
        findViewById<TextView>(R.id.tv_tips).setText("确定删除对话框吗？\n删除后所有聊天记录将被清除！")
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel,
            R.id.tv_confirm -> {
                // The callback runs before dismiss; with no callback set, a tap only closes the
                // dialog.
                if (onClick != null) onClick!!.click(v)
                dismiss()
            }
        }
    }

    fun interface OnClick {
        fun click(view: View?)
    }
}
