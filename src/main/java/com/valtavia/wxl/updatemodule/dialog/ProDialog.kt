/*
 * Abstract base for update dialogs on the default BaseDialog theme, with helpers for starting
 * activities, formatting numbers, reading the screen width, showing loading indicators and
 * cancelling OkGo requests tagged with this dialog.
 */
package com.valtavia.wxl.updatemodule.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.lzy.okgo.OkGo
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.weight.loading.LoadingDialog

import java.text.DecimalFormat

abstract class ProDialog(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The bundle is optional and is copied into the intent's extras only when non-null.
     */
    open fun onIntent(c: Class<*>?, bundle: Bundle?) {
        val intent = Intent(context, c)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        this.context.startActivity(intent)
    }

    /**
     * Null or empty gives "0.0"; other text goes through parseDouble, so non-numeric input throws,
     * and "3.14159" becomes "3.1".
     */
    fun StringFormatToOne(s: String?): String {
        return if (s == null || s.isEmpty()) {
            "0.0"
        } else DecimalFormat("#0.0").format(java.lang.Double.parseDouble(s))
    }

    //获取屏幕宽度
    fun getPhoneWidth(): Int {
        val manager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return manager.defaultDisplay.width
    }

    fun StringFormatToTwo(s: String?): String {
        return if (s == null || s.isEmpty()) {
            "0.00"
        } else DecimalFormat("#0.00").format(java.lang.Double.parseDouble(s))
    }

    open fun showLoadings(msg: String?) {
        LoadingDialog.show(this.context, msg, true, true)
    }

    open fun showLoadings(msg: String?, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(this.context, msg, isTOuchOut, isCancel)
    }

    open fun hideLoadings() {
        LoadingDialog.dismiss(this.context)
    }

    open fun onCancelRequest() {
        // Cancels only requests that used this dialog instance as their OkGo tag.
        OkGo.getInstance().cancelTag(this)
    }
}
