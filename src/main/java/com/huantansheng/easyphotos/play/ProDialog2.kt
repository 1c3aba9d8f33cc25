/*
 * Base dialog with the DialogTheme1 style that shows and hides a LoadingDialog through its own
 * context.
 */
package com.huantansheng.easyphotos.play

import android.content.Context
import android.os.Bundle

import com.huantansheng.easyphotos.R
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.weight.loading.LoadingDialog

/**
 * desc : 公共继承的对话框
 */

abstract class ProDialog2(context: Context) : BaseDialog(context, R.style.DialogTheme1) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Passes true for both flags, so outside touches and cancel can close the indicator; the
     * three-argument overload can forbid either.
     */
    open fun showLoadings(msg: String?) {
        LoadingDialog.show(this.context, msg, true, true)
    }

    /**
     * 可以控制是触摸和返回不能取消
     */
    open fun showLoadings(msg: String?, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(this.context, msg, isTOuchOut, isCancel)
    }

    open fun hideLoadings() {
        LoadingDialog.dismiss(this.context)
    }

}
