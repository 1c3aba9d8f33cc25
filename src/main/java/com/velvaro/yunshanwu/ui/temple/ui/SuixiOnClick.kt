package com.velvaro.yunshanwu.ui.temple.ui

import android.os.Bundle
import android.view.View

import com.velvaro.yunshanwu.utils.dialog.SuixiDialog

/**
 * 随喜: the amount chosen for offering [position] goes to the order form, with the extras chooseGlist passes for a
 * fixed-price offering.
 */
class SuixiOnClick(private val position: Int) : SuixiDialog.OnClick {
    override fun click(view: View, price: String) {
        val act = ritualAct(view)
        val item = act.getGList()[position]
        val bundle = Bundle()
        bundle.putInt("id", item.getInt("id"))
        bundle.putString("formId", item.getString("formId"))
        bundle.putInt("ritualId", act.getId())
        bundle.putInt("isPray", act.isPray())
        bundle.putInt("num", item.getInt("num"))
        bundle.putString("name", item.getString("name"))
        bundle.putString("price", price)
        act.onIntent(WriteOrderAct::class.java, bundle)
    }
}
