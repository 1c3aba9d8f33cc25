/*
 * Shows a centred, wrap-height dialog with a fixed block of activity rules. Some character ranges
 * of the text are drawn in dark red and bold, and tapping iv_know closes the dialog. The ProDialog
 * hooks divide the work: initWindow sizes the window, initView registers iv_know for clicks,
 * initData fills tv_content, and onViewClick handles the tap.
 */
package com.velvaro.yunshanwu.miaoli.newyear.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog

class MarketRuleDialog : ProDialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    /**
     * This overload stores the OnClick callback. The setOnClickListener(R.id.iv_know) call in
     * initView is a different overload that takes a view id.
     */
    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    /**
     * Only the height is changed to wrap content, so the width stays as the base window sets it.
     */
    override fun initWindow() {
        val params = window!!.attributes
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.iv_know)
    }

    override fun initData() {
        val result =
            "活动说明：参与活动前请认真阅读活动规则，参与本次活动即视为用户同意并接受本规则的全部内容。\n" +
                    "参与条件：本活动仅限妙里APP和h5新用户参与，新用户指未在妙里下单的用户。\n" +
                    "活动规则：\n" +
                    "1、活动时间：长期有效。\n" +
                    "2、活动商品：该活动仅限部分商品可用，具体详情以活动页面展示的商品即提示信息为准，为了向更多用户提供更优购物体验，每个新用户享有一件商品的随喜结缘机会。\n" +
                    "3、随喜玩法：新用户选择心仪的活动商品后，将默认有3次刷新价格的机会；分享给你的好友，将额外获得刷新价格机会。\n" +
                    "4、随喜结缘：你可以在已经刷新出的所有价格中选择其一，随喜结缘。结缘后还有惊喜和福运掉落哦！"
        // The span ranges are hard-coded character offsets into result, and each end is exclusive,
        // so 0..5 covers the first five characters. Each range gets both a colour span and a bold
        // span. Any edit to the text shifts these offsets, so all three ranges must be recounted.
        val span: SpannableStringBuilder = SpannableStringBuilder(result)
        // Section headings in bold dark red
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#811627")),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#811627")),
            45,
            51,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            StyleSpan(Typeface.BOLD),
            45,
            51,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#811627")),
            85,
            90,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            StyleSpan(Typeface.BOLD),
            85,
            90,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.tv_content).text = span


    }

    /**
     * Only iv_know is handled. Clicks from any other registered view fall through the when and are
     * ignored.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_know -> {
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }


    override fun initLayoutId(): Int = R.layout.dialog_market_rule
    private var onClick: OnClick? = null

    interface OnClick {
        fun click(view: View?, price: String)
    }

}
