/*
 * Confirm handler of a tips dialog that unselects one chosen item in AddFindAct's adapter and
 * renumbers the selections that remain.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.annotation.SuppressLint
import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

//删除已经选择
@SuppressLint("NotifyDataSetChanged")
internal class InitAdapterTipsDialogClick(
    private val fragment: AddDynamicFragment,
    private val position: Int,
    private val item: String
) : TipsDialog.OnClick {
    override fun click(view: View?) {
        if (view!!.id == R.id.tv_confirm) {
            val data = (fragment.activity as AddFindAct).mAdapter!!.data
            // choosePosition holds adapter rows in selection order, so this row's chooseIndex
            // drops to 0 before its entry is removed.
            data[(fragment.activity as AddFindAct).choosePosition[position]].put("chooseIndex", 0)
            (fragment.activity as AddFindAct).isChooseVideo = false
            (fragment.activity as AddFindAct).choosePosition.removeAt(position)

            fragment.removeImage(item)

            // Remaining rows get 1-based indices in selection order, e.g. rows [4, 7, 9] minus 7
            // leave row 4 as 1 and row 9 as 2.
            for (index in 0 until (fragment.activity as AddFindAct).choosePosition.size) {
                data[(fragment.activity as AddFindAct).choosePosition[index]]
                    .put("chooseIndex", index + 1)
            }
            (fragment.activity as AddFindAct).mAdapter!!.notifyDataSetChanged()
        }
    }
}
