/*
 * Abstract bottom sheet base that gives subclasses decimal string formatting, a loading overlay
 * shown and dismissed through the dialog's context, and cancellation of OkGo requests tagged with
 * the dialog.
 */
package com.velvaro.yunshanwu.pro

import android.content.Context
import android.os.Bundle

import com.lzy.okgo.OkGo
import com.valtavia.library.utils.dialog.BaseBottomSheetDialog
import com.valtavia.library.weight.loading.LoadingDialog

import java.text.DecimalFormat

abstract class ProBottomSheetDialog : BaseBottomSheetDialog {
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, theme: Int) : super(context, theme) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun StringFormatToOne(n: String?): String {
        return if (n == null || n.length == 0) {
            "0.0"
        } else DecimalFormat("#0.0").format(n.toDouble())
    }

    /**
     * Same rule with two decimals, so "7" becomes "7.00" and empty input gives "0.00".
     */
    fun StringFormatToTwo(n: String?): String {
        return if (n == null || n.length == 0) {
            "0.00"
        } else DecimalFormat("#0.00").format(n.toDouble())
    }

    open fun showLoading(msg: String?) {
        LoadingDialog.show(context, msg, true, true)
    }

    open fun showLoading(msg: String?, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(context, msg, isTOuchOut, isCancel)
    }

    open fun hideLoading() {
        LoadingDialog.dismiss(context)
    }

    //取消以本对话框为标签的请求
    open fun onCancelRequest() {
        // Only requests that were given this dialog instance as their tag are cancelled.
        OkGo.getInstance().cancelTag(this)
    }
}
