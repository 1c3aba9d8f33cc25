/*
 * Bottom-anchored, full-width sheet of share and manage actions that passes the tapped view to a
 * single OnClick callback. initView registers the clickable ids, and onViewClick routes each tap:
 * cancel only closes the sheet, copy notifies without closing, and every other registered action
 * notifies and then closes. After the layout is set, setType reshapes the sheet for type 1 or type
 * 2. It swaps labels and icons, and it toggles the link row, bottom row, privacy row and poster
 * entry by ownership, report state and current visibility. The callback can be passed to the
 * constructor or set later through setOnClickListener(OnClick?).
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.pro.ProDialog

class ShareQuestionDialog : ProDialog {
    
    /**
     * Receives the forwarded taps. While it is null, taps are not reported, but the branches that
     * call dismiss still close the sheet.
     */
    private var onClick: OnClick? = null

    /**
     * This overload takes the callback, unlike the Int-id overload called in initView. A later
     * call replaces any callback given to the constructor.
     */
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_share
    }

    /**
     * MATCH_PARENT width and bottom gravity make the sheet span the bottom edge, and its height
     * follows the content. window!! throws if the dialog has no window.
     */
    override fun initWindow() {
        val window = window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * Each id that onViewClick matches has to be registered here. ll_bottom and share_poster are
     * registered even when setType later hides them.
     */
    override fun initView() {
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_share)
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_pyq)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_wechat)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_friends)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_zone)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_copy)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_bottom)
        setOnClickListener(com.velvaro.yunshanwu.R.id.share_poster)
    }

    override fun initData() {

    }

    /**
     * Only types 1 and 2 change anything, and any other value leaves the inflated layout as it is.
     * dynamicVisibility is read only for type 2, and isReport only for type 2 with isMy false.
     * Each findViewById result is used without a null check, so the layout must already be set.
     */
    fun setType(type: Int, isMy: Boolean, isReport: Int, dynamicVisibility: Int) {
        when (type) {
            1 -> {
                findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_url).visibility = View.GONE
                findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_share).text = "删除提问"
                findViewById<ImageView>(com.velvaro.yunshanwu.R.id.iv_share).setImageResource(com.velvaro.yunshanwu.R.drawable.content_delete)
                // For type 1 the link row is always hidden, and the bottom row is shown only when
                // isMy is true.
                if (isMy) {
                    findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_bottom).visibility = View.VISIBLE
                } else {

                    findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_bottom).visibility = View.GONE

                }
            }

            2->{
                findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_share).text = "删除内容"
                findViewById<ImageView>(com.velvaro.yunshanwu.R.id.iv_share).setImageResource(com.velvaro.yunshanwu.R.drawable.content_delete)

                findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_title).text = "举报内容"
                findViewById<ImageView>(com.velvaro.yunshanwu.R.id.iv_icon).setImageResource(com.velvaro.yunshanwu.R.drawable.content_jubao)

                // dynamicVisibility 0 gives the "set as private" label. 1, or any other value,
                // gives the "set as public" label.
                if (dynamicVisibility == 0) {
                    findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_privacy).text = "设为隐私"
                } else {
                    findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_privacy).text = "设为公开"
                }

                // Owner: the privacy row and poster entry are shown, the link row is hidden, and
                // ll_bottom keeps its current visibility. Non-owner with isReport 1: only the
                // bottom row is hidden. Non-owner with any other isReport: the bottom row and link
                // row are shown and the poster entry is hidden.
                if (isMy) {
                    findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_privacy).visibility = View.VISIBLE
                    findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_url).visibility = View.GONE
                    findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.share_poster).visibility = View.VISIBLE
                } else {
                    if (isReport==1){
                        findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_bottom).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_bottom).visibility = View.VISIBLE
                        findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_url).visibility = View.VISIBLE
                        findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.share_poster).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * tv_copy is the one notifying branch that does not dismiss, so the sheet stays open after a
     * copy. The other notifying branches call the callback before dismiss, so it runs while the
     * dialog is still showing.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            com.velvaro.yunshanwu.R.id.tv_share -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.tv_copy -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
            }
            R.id.tv_cancel -> dismiss()
            com.velvaro.yunshanwu.R.id.ll_pyq, com.velvaro.yunshanwu.R.id.ll_wechat -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_friends -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_zone -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_bottom -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.share_poster ->{
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * One method serves every action. Implementers tell the actions apart by view.id.
     */
    interface OnClick {
        fun click(view: View)
    }

}
