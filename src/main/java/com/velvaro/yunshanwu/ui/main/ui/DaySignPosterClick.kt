/*
 * Handles taps in the daily sign dialog: only a tap on the poster image reacts, asking the sign
 * activity to show the poster built from that day's JSON.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DaySignDialog
import org.json.JSONObject

class DaySignPosterClick(private val act: SignIndexAct) : DaySignDialog.OnClick {
    override fun click(view: View?, json: JSONObject) {
        when (view!!.id) {
            R.id.iv_poster -> {
                act.showPoster(json)
            }
        }
    }
}
