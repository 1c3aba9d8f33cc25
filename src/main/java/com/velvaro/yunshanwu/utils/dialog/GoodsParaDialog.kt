/*
 * Shows a bottom sheet with a close button and a RecyclerView of goods parameters filled from JSON
 * objects. setList attaches a layout manager and a fresh ParaGoodsAdapter, then hands the adapter
 * the list. Tapping the close view dismisses the dialog.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.miaoli.main.adapter.ParaGoodsAdapter
import com.velvaro.yunshanwu.pro.ProDialog

import org.json.JSONObject

//商品参数 弹框
class GoodsParaDialog : ProDialog {
    private var onClick: GoodsParaDialog.OnClick? = null

    var mAdapter: ParaGoodsAdapter? = null


    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_goods_para
    }


    /**
     * The window is anchored to the bottom, Apps.pingmuWidth wide, with its height wrapping the
     * content.
     */
    override fun initWindow() {

        val lp = window!!.attributes
        lp.width = Apps.pingmuWidth
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp;
        window!!.setGravity(Gravity.BOTTOM)

    }

    override fun initView() {
        // Registers the close view so its taps reach onViewClick.
        setOnClickListener(R.id.iv_close)
    }

    fun setList(list: ArrayList<JSONObject>) {

        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        // Each call creates a new adapter that replaces the previous one, so repeated calls show
        // only the latest list.
        mAdapter = ParaGoodsAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter!!)

        mAdapter!!.setData(list)
    }

    override fun onViewClick(v: View) {
        when (v.id) {

            R.id.iv_close -> {
                dismiss()
            }

        }
    }

    /**
     * Nothing loads here; rows arrive only through setList.
     */
    override fun initData() {}

    interface OnClick {
        fun click(view: View)
    }

}
