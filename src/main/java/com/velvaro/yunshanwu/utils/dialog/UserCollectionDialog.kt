/*
 * Shows a statistics popup over dialog_click with four counters and their total, sized to three
 * quarters of Apps.pingmuWidth and centered. setNum fills the four counters and writes their sum
 * into tv_total. The only click handled is text_click_ok, which just dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class UserCollectionDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        val window = window
        val params = window!!.attributes
        // The integer division happens first: with pingmuWidth 1080 this gives 1080/4 = 270, times
        // 3 = 810 pixels, and 1082 also gives 810 because the remainder is dropped.
        params.width = Apps.pingmuWidth/4 * 3
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.text_click_ok)
    }
    fun setNum(dynaLike: String, dynaColl: String, answerLike: String, answerColl: String) {
        findViewById<TextView>(R.id.tv_dynamic_click).text = dynaLike
        findViewById<TextView>(R.id.tv_dynamic_collection).text = dynaColl
        findViewById<TextView>(R.id.tv_answer_like).text = answerLike
        findViewById<TextView>(R.id.tv_answer_collection).text = answerColl

        // Each string must parse as an Int. A non-numeric one throws NumberFormatException after
        // the four counters are already shown, leaving tv_total unchanged. For example, "3", "2",
        // "5" and "0" sum to 10, which shows 累计获得10个赞与收藏.
        var sumNum = dynaLike.toInt() + dynaColl.toInt() + answerLike.toInt() + answerColl.toInt()

        findViewById<TextView>(R.id.tv_total).text = "累计获得${sumNum}个赞与收藏"
    }

    interface OnClick{
        fun click(view: View?, price:String)

    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_click
    }

    override fun initData() {
    }

    override fun onViewClick(v: View) {
        val i = v.id
        if (i == R.id.text_click_ok) {
            dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
