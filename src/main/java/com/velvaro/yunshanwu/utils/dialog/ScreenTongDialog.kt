/*
 * Bottom sheet that lists temples held as JSON objects and reports the chosen one. setList
 * installs the title, the RecyclerView and its adapter. Tapping a row child records that row's
 * "id" and "templeName", and a tap on tv_tem_temple also sets "status" to 1 on that row and 0 on
 * every other row. tv_ok passes chooseId and name to OnClick; if no row was tapped, these stay 0
 * and "".
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog

import org.json.JSONObject

/**
 * 切换寺院
 */
class ScreenTongDialog(context: Context) : ProDialog(context) {
    private var onClick: OnClick? = null
    var item: JSONObject? = null
    /**
     * Stays 0 until a row child is tapped; it goes to the callback as is.
     */
    var chooseId = 0
    var name = ""
    var mAdapter: ListScreenAdapter? = null
    var allList = ArrayList<JSONObject>()

    constructor(context: Context, click: OnClick?) : this(context) {
        this.onClick = click
    }


    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initWindow() {
        val window = window
        val param = window!!.attributes
        param.width = WindowManager.LayoutParams.MATCH_PARENT
        param.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = param
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_ok)
        setOnClickListener(R.id.iv_close)
        setOnClickListener(R.id.tv_all)
    }

    fun setList(list: ArrayList<JSONObject>?, title: String) {
        // A null list throws here; allList holds the caller's list itself, not a copy.
        allList = list!!
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = ListScreenAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // The listener is attached before setData, so rows are clickable as soon as they are
        // shown.
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            item = mAdapter!!.data[position]
            // getInt and getString throw JSONException if a row lacks "id" or "templeName".
            chooseId = item!!.getInt("id")
            name = item!!.getString("templeName")
            when (view.id) {
                R.id.tv_tem_temple -> {
                    // 只标记当前点击的一项为选中
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            mAdapter!!.data[i].put("status", 1)
                        } else {
                            mAdapter!!.data[i].put("status", 0)
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
        mAdapter!!.setData(allList)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_ok -> {
                if (onClick != null) {
                    onClick!!.click(v, chooseId, name)
                }
                dismiss()
            }
            // Both tv_all and iv_close close the dialog without calling the callback.
            R.id.tv_all -> {
                dismiss()
            }
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(view: View?, id: Int, name: String)
    }

    override fun initData() {
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_list_refresh
    }
}
