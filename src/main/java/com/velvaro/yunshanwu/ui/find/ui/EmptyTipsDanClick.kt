/*
 * A TipsDanDialog click listener that ignores every click.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

class EmptyTipsDanClick : TipsDanDialog.OnClick {
    override fun click(view: View?) {
    }
}
