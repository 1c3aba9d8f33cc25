/*
 * A full-width, vertically centred notice dialog with a single confirm view and no cancel view.
 * initWindow also turns off closing on an outside touch. initView labels the confirm button and
 * registers its id with BaseDialog. onViewClick passes the tapped view to the optional OnClick and
 * then dismisses. The title, message and button setters look their views up on every call, so they
 * need the layout inflated; a call made after initView overrides its default label.
 */
package com.tencent.qcloud.tuikit.timcommon.classicui

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.library.utils.dialog.BaseDialog
import com.tencent.qcloud.tuikit.timcommon.R

class TipsDanDialog: BaseDialog {
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_tips_dan1
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
        // Outside taps cannot close this notice.
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
    }

    override fun initView() {
        setConfirmText("确定")
        setOnClickListener(R.id.tv_confirm)
    }

    fun setTipsTitle(title:String){
        findViewById<TextView>(R.id.text_tip_title).setText(title)
        // The text is set even when it is empty. An empty title hides the view, and nothing here
        // makes it visible again, so a later non-empty title stays hidden.
        if (title==""){
            findViewById<TextView>(R.id.text_tip_title).visibility = View.GONE
        }
    }

    fun setTips(tips:String){
        findViewById<TextView>(R.id.tv_tips).setText(tips)
    }

    /**
     * gravity takes Gravity flags, e.g. Gravity.CENTER or Gravity.START, and applies them to the
     * message text only.
     */
    fun setTips(tips:String,gravity:Int){
        findViewById<TextView>(R.id.tv_tips).setText(tips)
        findViewById<TextView>(R.id.tv_tips).setGravity(gravity)
    }

    fun setConfirmText(confirmText:String){
        findViewById<TextView>(R.id.tv_confirm).text = confirmText
    }

    /**
     * color is a packed ARGB colour value passed straight to setTextColor, not a colour resource
     * id.
     */
    fun setConfirmText(confirmText:String,color:Int){
        findViewById<TextView>(R.id.tv_confirm).text = confirmText
        findViewById<TextView>(R.id.tv_confirm).setTextColor(color)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Only the confirm id is handled, calling back before dismissing, as in
                // ClearTipsDialog.
                if (onClick != null) onClick!!.click(v)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * This is a plain interface, unlike ClearTipsDialog's fun interface, so Kotlin callers must
     * pass an object expression rather than a lambda.
     */
    interface OnClick {
        fun click(view: View?)
    }
}
