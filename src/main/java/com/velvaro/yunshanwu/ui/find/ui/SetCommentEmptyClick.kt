/*
 * Serves as a TipsDanDialog click handler that does nothing on any tap.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

class SetCommentEmptyClick : TipsDanDialog.OnClick {
    override fun click(view: View?) {
    }
}
