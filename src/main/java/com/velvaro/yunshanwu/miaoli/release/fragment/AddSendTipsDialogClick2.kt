/*
 * TipsDanDialog click handler whose click ignores the view and does nothing.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

internal class AddSendTipsDialogClick2 :
    TipsDanDialog.OnClick {
    override fun click(view: View?) {}
}
