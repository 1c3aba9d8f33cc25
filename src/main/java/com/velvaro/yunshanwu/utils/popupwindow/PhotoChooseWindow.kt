/*
 * Shows a pop-up list anchored to a view and reports which row was tapped. The first show builds
 * the EasyPopup, inflates its layout and wires the RecyclerView and adapter through initViews.
 * Later show calls reuse the same popup and only show it again. setInfo fills the list and must
 * come after that first show, because the adapter and RecyclerView are created there. A tap on a
 * row's ll_talk child sends a JSON object holding the row position to the listener and closes the
 * popup, and every dismissal is also passed to the listener's onDismissListener.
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
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.miaoli.release.adapter.PhotoMenuAdapter
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

class PhotoChooseWindow(private val mContext: Context) {
    private var mEasyPopup: EasyPopup? = null
    private var mItemListener: IItemClickListener? = null
    private var mView: View? = null
    var mAdapter: PhotoMenuAdapter? = null
    var recyclerView: RecyclerView? = null

    /**
     * Callback set through setSelectItemListener; when no listener is set, both calls are skipped.
     */
    interface IItemClickListener {
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)

        fun onDismissListener()
    }

    /**
     * The popup is reused only after showViewDown has stored its content view; before that, this
     * call builds it.
     */
    fun show(view: View, dimView: ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        } else {
            showViewDown(view, dimView)
        }
    }

    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }

    private fun showViewDown(v: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
            .setContentView(R.layout.pop_photo_choose)
            .setWidth(Apps.pingmuWidth)
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.0f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(v, 2, 0, 0, 0)
        // Storing the content view here is what sends later show calls down the reuse path and
        // gives initViews a view to search.
        mView = mEasyPopup!!.contentView
        initViews()
        // Passes the popup's dismissal on to the listener when one is set.
        mEasyPopup!!.setOnDismissListener {
            if (mItemListener != null) {
                mItemListener!!.onDismissListener()
            }
        }
    }

    fun initViews(){
        recyclerView = mView!!.findViewById(R.id.recycler_ware) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(mContext)
        mAdapter = PhotoMenuAdapter(recyclerView!!)
        recyclerView!!.adapter = mAdapter
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        // For example, a tap on the ll_talk view in row 2 sends {"position":2} and then closes the
        // popup; taps on other child views do nothing here.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ll_talk -> {
                    var obj = JSONObject()
                    obj.put("position",position)
                    if (mItemListener != null) {
                        mItemListener!!.onConfirmAction(obj)
                    }
                    mEasyPopup!!.dismiss()
                }
            }
        }
    }

    /**
     * Needs the adapter and RecyclerView that initViews creates, so it must run after the first
     * show.
     */
    fun setInfo(list:ArrayList<JSONObject>){
        mAdapter!!.setData(list)
        var params = recyclerView!!.layoutParams
        // More than four rows fixes the list height at qb_px_700, so five rows get the fixed
        // height while three leave the current layout height in place.
        if (list.size > 4){
            params.height = mContext.resources.getDimension(R.dimen.qb_px_700).toInt()
        }
        recyclerView!!.layoutParams = params
    }

    fun getString(stringId: Int): String {
        return mContext.getString(stringId)
    }
}
