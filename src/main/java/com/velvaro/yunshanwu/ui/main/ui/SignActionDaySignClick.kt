/*
 * Opens the sign activity's poster when the dialog's poster image is tapped; any other view id is
 * ignored.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DaySignDialog
import org.json.JSONObject

class SignActionDaySignClick(private val act: SignIndexAct) : DaySignDialog.OnClick {
    override fun click(view: View?, json: JSONObject) {
        when (view!!.id) {
            R.id.iv_poster -> {
                act.showPoster(json)
            }
        }
    }
}
