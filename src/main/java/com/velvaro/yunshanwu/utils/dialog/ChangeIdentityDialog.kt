/*
 * Bottom sheet that lists identities as JSONObject rows in a RecyclerView; tapping a row makes it
 * the only selected one. initData builds the adapter, so setList works only after that has run,
 * and each row it receives needs title and status. On tv_yes the selected row, its index and the
 * tapped view go to the OnClick listener, and the dialog closes either way.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog
import org.json.JSONObject

class ChangeIdentityDialog : ProDialog {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    private var onClick: OnClick? = null
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    var mAdapter: ChangeIdentityAdapter? = null
    /**
     * Index of the last chosen row. It starts at 0, so with no tap and no status 1 row, the first
     * row is reported.
     */
    var position = 0
    var json=JSONObject()
    override fun initLayoutId(): Int {
        return R.layout.dialog_change_identity
    }
    override fun initWindow() {
        val params = window!!.attributes
        params.width = Apps.pingmuWidth
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_yes)
    }

    fun initAdapter() {
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        mAdapter = ChangeIdentityAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            if (childView.id == R.id.ll_item) {
                // The lambda parameter shadows this field, so the this. prefix is needed to store
                // it.
                this.position = position
                // Rewrites every row so that exactly one has status 1. For example, tapping index
                // 2 of three rows gives the statuses 0, 0, 1. On an empty list the range 0..-1 is
                // empty.
                for (i in 0..mAdapter!!.data.size - 1) {
                    if (i == position) {
                        mAdapter!!.data[i].put("status", 1)
                    } else {
                        mAdapter!!.data[i].put("status", 0)
                    }
                }
                // The row objects were changed in place, so the whole list is redrawn.
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    fun setList(list: ArrayList<JSONObject>) {
        Log.e("eeee", "setList: dddddddd" + Gson().toJson(list))
        // Throws if initAdapter has not yet created mAdapter.
        mAdapter!!.setData(list)
    }

    override fun initData() {
        initAdapter()
    }

    override fun onViewClick(v: View) {
        if (v.id == R.id.tv_yes) {
            // The row at status 1 is the selection; with none, position is kept. An empty list
            // returns nothing.
            val data = mAdapter!!.data
            val selected = data.indexOfFirst { it.optInt("status") == 1 }
            if (selected >= 0) {
                position = selected
            }
            // Guards against a position left over from a longer, earlier list.
            if (position < data.size) {
                json = data[position]
                if (onClick != null) {
                    onClick!!.click(v, json, position)
                }
            }
            dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View, data: JSONObject, position: Int)
    }
}
