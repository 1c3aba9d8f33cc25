/*
 * Year-picker popup. On the first show it builds an EasyPopup from pop_list, anchored to the given
 * view and dimming dimView, then reuses that popup on later calls. Rows in the adapter are
 * JSONObjects holding a "title" year and a "status" flag. setList writes through mAdapter, which
 * only exists after the first show has run initViews. Tapping a row's title marks only that row,
 * sends its year to the listener and closes the popup.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

class YearChooseWindow(private val mContext: Context) {

    private var mView: View? = null
    private var mEasyPopup: EasyPopup? = null
    var mAdapter: ListYearAdapter? = null
    var recyclerView: RecyclerView? = null
    private var mItemListener: IItemClickListener? = null

    fun show(view: View, dimView: ViewGroup) {
        // The popup and its views are only built when one of them is still null, so later calls
        // reuse the same list and selection.
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 10)
        } else {
            showViewDown(view, dimView)
        }
    }

    fun setSelectItemListener(itemListener: IItemClickListener?) {
        mItemListener = itemListener
    }

    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
            .setContentView(R.layout.pop_list)
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.3f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 10)

        // initViews reads mView, so this assignment has to come before it.
        mView = mEasyPopup!!.contentView
        initViews()


        // The listener is read when the popup is dismissed, so one set after the popup was built
        // still gets the call.
        mEasyPopup!!.setOnDismissListener { mItemListener?.onDismissListener() }
    }

    fun initViews() {
        recyclerView = mView!!.findViewById(R.id.project_list_rv)
        recyclerView!!.layoutManager = LinearLayoutManager(mContext)


        mAdapter = ListYearAdapter(recyclerView!!)
        recyclerView!!.adapter = mAdapter
        recyclerView!!.itemAnimator = DefaultItemAnimator()

        //子项 点击或其他事件
        mAdapter!!.setOnItemChildClickListener { _, v, position ->
            val obj = mAdapter!!.data[position] as JSONObject
            if (v.id == com.tencent.qcloud.tuikit.tuiconversation.R.id.tv_title) {
                // Every row except the tapped one is set back to 0, which leaves exactly one row
                // with status 1.
                for (i in 0..mAdapter!!.data.size - 1) {
                    if (i == position) {
                        (mAdapter!!.data[i] as JSONObject).put("status", 1)
                    } else {
                        (mAdapter!!.data[i] as JSONObject).put("status", 0)
                    }
                }
                mAdapter!!.notifyDataSetChanged()
                val jsonObject = JSONObject()
                // The title is stored as an Int in setList; getString gives it to the listener as
                // text.
                jsonObject.put("year", obj.getString("title"))
                mItemListener?.onConfirmAction(jsonObject)
                mEasyPopup!!.dismiss()
            }
        }
    }

    fun setList(nowYear: Int){
        val listData =  ArrayList<JSONObject>()

        // For nowYear 2026 the offset is 2, giving rows 2024, 2025 and 2026, with only 2026 set to
        // status 1. For a year before 2024 the range is empty, so the list is empty.
        val yearOffset = nowYear - 2024

        for (i in 0..yearOffset) {

            val obj = JSONObject()
            obj.put("status", 0)
            if(i+2024==nowYear){
                obj.put("status", 1)
            }
            obj.put("title",  2024+i)
            listData.add(obj)
        }
        mAdapter!!.setData(listData)
    }

    interface IItemClickListener {
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)
        fun onDismissListener()
    }
}
