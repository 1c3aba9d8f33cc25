/*
 * Version update prompt with a title, version, message and two buttons, text_later and
 * text_update. The caller sets the texts and colors, and an empty label hides that button. Tapping
 * later just dismisses, while tapping update first calls the OnClick listener, if one is set, then
 * dismisses.
 */
package com.valtavia.wxl.updatemodule.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.wxl.updatemodule.R

/**
 * desc : 更新提示版本的对话框
 */
class VisionTipsDialog : ProDialog {
    /**
     * May stay null; then the update button only closes the dialog.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_update_tips
    }

    override fun initWindow() {
        val attributes = window!!.attributes
        // Four fifths of the screen width using integer division, e.g. 720 / 5 * 4 = 576 pixels.
        attributes.width = getPhoneWidth() / 5 * 4
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // Registers both button ids; onViewClick below handles exactly these two.
        setOnClickListener(R.id.text_later)
        setOnClickListener(R.id.text_update)
    }

    fun setTitleColor(title: String, color: Int) {
        findViewById<TextView>(R.id.text_title).text =title
        // A color of 0 keeps the layout's text color.
        if (color != 0)
            findViewById<TextView>(R.id.text_title).setTextColor(color)
    }

    fun setVision(vision: String) {
        findViewById<TextView>(R.id.text_vision).text = vision
    }

    fun setContent(content: String) {
        findViewById<RegularTextView>(R.id.text_content).text = content
    }

    fun setLeftText(content: String, color: Int) {
        findViewById<TextView>(R.id.text_later).text = content
        if (color != 0)
            findViewById<TextView>(R.id.text_later).setTextColor(color)

        // An empty label hides the button with GONE, so it takes no space; any other text,
        // including blank spaces, shows it again.
        if (content == ""){
            findViewById<TextView>(R.id.text_later).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.text_later).visibility = View.VISIBLE
        }
    }

    fun setRightText(content: String, color: Int) {
        findViewById<TextView>(R.id.text_update).text = content
        if (color != 0)
            findViewById<TextView>(R.id.text_update).setTextColor(color)

        // Same rule as the left button: an empty label removes the update button entirely.
        if (content == ""){
            findViewById<TextView>(R.id.text_update).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.text_update).visibility = View.VISIBLE
        }
    }

    override fun onViewClick(v: View) {
       when(v.id){
           R.id.text_later->{
               dismiss()
           }
           R.id.text_update->{
               // The listener runs before dismiss, so the dialog is still showing during the
               // callback.
               if (onClick != null)
                   onClick!!.click(v)
               dismiss()
           }
       }
    }

    interface OnClick {
        fun click(view: View)
    }

    /**
     * Passes the listener through unchanged; cancelling does not call OnClick.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
