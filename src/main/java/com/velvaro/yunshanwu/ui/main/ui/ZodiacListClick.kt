/*
 * Stores the zodiac id picked from the list dialog, then saves the user info through the activity.
 */
package com.velvaro.yunshanwu.ui.main.ui

import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.utils.dialog.ListDialog

class ZodiacListClick(private val act: SignIndexAct) : ListDialog.OnClick {
    override fun click(position: Int, type: TypeBean) {
        // The id comes from act.zodiacList at the tapped position, not from the passed TypeBean,
        // so the dialog must list items in zodiacList order.
        act.zodiac = act.zodiacList[position].id.toString()
        act.editUserInfoAction()
    }
}
