/*
 * Shows a centered, full-width ad image that can be closed only by its close button or by tapping
 * the image, not by touching outside it. The caller loads the image and the link details through
 * setTipsTitle. A tap on the image packs those details into an ImgResp, hands it to the OnClick
 * listener if one is set, and then dismisses. onViewClick handles only the two ids registered in
 * initView.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil

class BannerDialog : ProDialog {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    /**
     * These start empty, so a tap before setTipsTitle passes empty strings on in the ImgResp.
     */
    var linkWay = ""
    var linkUrl = ""
    var linkType = ""
    var linkId = ""
    var name = ""
    private var onClick: OnClick? = null
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_banner
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
        // With outside-touch cancel off, a stray touch beside the image does not close the dialog.
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.ibtn_close)
        setOnClickListener(R.id.image_icon)
    }

    override fun initData() {}
    /**
     * The link fields are only kept here until the image is tapped.
     */
    fun setTipsTitle(adImg: String, linkWay: String, linkUrl: String, linkType: String, linkId: String, name: String) {
        // The dialog's layout must already be in place, because image_icon is looked up in it.
        ImageUtil.getInstance()
                .loadImage(context, findViewById<ImageView>(R.id.image_icon), adImg)
        this.linkWay = linkWay
        this.linkUrl = linkUrl
        this.linkType = linkType
        this.linkId = linkId
        this.name = name
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.image_icon -> {
                val imgResp = ImgResp()
                imgResp.linkWay = linkWay
                imgResp.linkUrl = linkUrl
                // The field names differ here: linkType goes into type and linkId goes into
                // img_id.
                imgResp.type = linkType
                imgResp.img_id = linkId
                imgResp.name = name
                if (onClick != null) {
                    onClick!!.click(v, imgResp)
                }
                // The dialog dismisses whether or not a listener is set.
                dismiss()
            }
            R.id.ibtn_close -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?, banner: ImgResp)
    }
}
