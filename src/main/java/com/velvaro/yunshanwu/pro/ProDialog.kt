/*
 * Base class for dialogs built with BaseDialog's default theme. It adds helpers to start
 * activities, format number strings, show and hide the shared LoadingDialog for the dialog's
 * context, and cancel network requests tagged with the dialog.
 */
package com.velvaro.yunshanwu.pro

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lzy.okgo.OkGo
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.weight.loading.LoadingDialog

import java.text.DecimalFormat

abstract class ProDialog(context: Context?) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 打开带参跳转
     *
     * @param target
     * @param bundle
     */
    open fun onIntent(target: Class<*>?, bundle: Bundle?) {
        val intent = Intent(context, target)
        // A null bundle is skipped, so the target activity starts with no extras.
        bundle?.run { intent.putExtras(bundle) }
        context.startActivity(intent)
    }

    /**
     * 价格保留一位数
     *
     * @param value
     * @return
     */
    fun StringFormatToOne(value: String?): String {
        // Null or empty input gives "0.0". Any other text is parsed as a double, so "7" gives
        // "7.0", and non-numeric text throws NumberFormatException.
        return if (value == null || value.isEmpty()) "0.0" else DecimalFormat("#0.0").format(value.toDouble())
    }

    /**
     * 价格保留两位小数
     *
     * @param value
     * @return
     */
    fun StringFormatToTwo(value: String?): String {
        return if (value == null || value.isEmpty()) "0.00" else DecimalFormat("#0.00").format(value.toDouble())
    }

    open fun showLoadings(msg: String?) {
        LoadingDialog.show(context, msg, true, true)
    }

    open fun showLoadings(msg: String?, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(context, msg, isTOuchOut, isCancel)
    }

    open fun hideLoadings() {
        LoadingDialog.dismiss(context)
    }

    open fun onCancelRequest() {
        // Cancels the OkGo requests whose tag is this dialog instance.
        OkGo.getInstance().cancelTag(this)
    }
}
