/*
 * Bottom sheet for choosing an amount. setPrice draws a random value between min and max, formats
 * it to two decimals and shows it, and the user can redraw it or type an amount instead. On
 * confirm, a non-empty typed amount replaces the drawn one, and amounts above 50000 are refused
 * with a toast. Otherwise the callback receives the amount as a string and the dialog closes. When
 * HttpUrls.isDebug is false, a watcher clears input that starts with 0 or a dot. Because price
 * starts empty, setPrice must run before confirm unless an amount is typed.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SuixiDialog : ProDialog {

    private var onClick: OnClick? = null
    /**
     * Holds the last drawn or typed amount as text. This is the value the callback receives.
     */
    var price: String = ""
    /**
     * max and min are kept so that a clickPrice tap can redraw within the same range.
     */
    var max: Float =0f
    var min: Float =0f
    var inputPrice: String = ""

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_suixi
    }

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

    override fun initView() {
        setOnClickListener(R.id.clickPrice)
        setOnClickListener(R.id.textSure)
    }

    fun setPrice(max: Float, min: Float) {
        this.max = max
        this.min = min
        // Math.random is in [0,1), so the result is in [min, max). For example, min 1, max 10 and
        // random 0.5 give 0.5 * 9 + 1 = 5.5.
        val range = (Math.random() * (max - min)).toFloat() + min
        val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足2位，会以0补足
        price = decimalFormat.format(range)
        findViewById<TextView>(R.id.textPrice).text = "￥$price"
    }

    override fun initData() {
        if(!HttpUrls.isDebug){
            findViewById<EditText>(R.id.editPrice).addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Blocks entries such as 05 or .5 by emptying the field. setText triggers this
                // watcher again, but the empty text matches neither prefix, so it stops.
                override fun afterTextChanged(s: Editable) {
                    if (s.startsWith("0") || s.startsWith(".")) {
                        findViewById<EditText>(R.id.editPrice).setText("")

                    }
                }

            })
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.clickPrice -> {
                setPrice(max, min)
            }

            R.id.textSure ->{
                inputPrice = findViewById<EditText>(R.id.editPrice).text.toString()
                if(inputPrice!=""){
                    price = inputPrice
                }
                // The limit is strict: exactly 50000 passes. 50000.01 shows the toast and returns
                // without notifying, leaving the dialog open.
                if(price.toDouble()>50000){
                    showToast("输入金额不能超过5万")
                    return
                }
                if (onClick != null) {
                    onClick!!.click(v, price)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View, price: String)
    }

}
