/*
 * Shows a centred sign-in dialog, four-fifths of the screen wide, with a horizontal list of sign
 * entries. initData creates the adapter and attaches it to the RecyclerView. setTipsTitle then
 * loads entries into that adapter and scrolls to one, so it needs initData to have run. Three
 * views are handled. Close dismisses the dialog. The no-tips link records the current time in
 * shared preferences and then dismisses. Sign passes the press to the optional callback and then
 * dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.ui.main.adapter.SignTimeAdapter1

import org.json.JSONObject

class MainSignDialog : ProDialog {
    private var onClick: OnClick? = null
    /**
     * Null until initData runs; setTipsTitle dereferences it with !!.
     */
    var mAdapter: SignTimeAdapter1? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_main_sign
    }

    override fun initWindow() {
        val params = window!!.attributes
        // The integer division runs first. A width of 1080 gives 1080 / 5 * 4 = 864, and 1082 also
        // gives 864 because the remainder is dropped.
        params.width = Apps.pingmuWidth / 5 * 4
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.iv_close_sign)
        setOnClickListener(R.id.tv_sign)
        setOnClickListener(R.id.tv_no_tips)
    }

    fun setTipsTitle(score: String, lastScore: String, arrayList: ArrayList<JSONObject>, position: Int) {
        mAdapter!!.setData(arrayList)
        // The scroll runs after the data is set, so the target row exists in the adapter.
        findViewById<RecyclerView>(R.id.recyclerSign).scrollToPosition(position)
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.recyclerSign).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = SignTimeAdapter1(findViewById<RecyclerView>(R.id.recyclerSign))
        findViewById<RecyclerView>(R.id.recyclerSign).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerSign).itemAnimator = DefaultItemAnimator()
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_close_sign -> {
                dismiss()
            }
            R.id.tv_no_tips -> {
                // Remember when the reminder was muted for today
                SPUtils.put(Configs.BaseKey.IS_SIGN_TODAY_REMIND, System.currentTimeMillis().toString())
                dismiss()
            }
            R.id.tv_sign -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }

}
