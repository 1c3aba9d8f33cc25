/*
 * Connects the goods collection dialog to GoodsDetailAct; only the position-based callback does
 * anything.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.view.View
import com.velvaro.yunshanwu.utils.dialog.GoodsCollectionDialog

class GoodsCollectionOnClick(private val act: GoodsDetailAct) : GoodsCollectionDialog.OnClick {
    override fun click(view: View, id: Int, num: Int, chooseStock: Int) {

    }

    /**
     * The status argument is dropped, and only the position goes to the activity's sendCollection.
     */
    override fun click(position: Int, status: Int) {
        act.sendCollection(position)
    }

}
