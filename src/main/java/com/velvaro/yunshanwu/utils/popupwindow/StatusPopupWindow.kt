/*
 * Shows a dimmed status filter popup, as wide as Apps.pingmuWidth, anchored to a view, and reports
 * the chosen status to a listener. The first call to show builds the popup in showViewDown, which
 * shows it, keeps its content view and wires the three rows in initViews; later calls re-show the
 * same instance. Tapping a row sends a JSONObject with orderStatus 0, 1 or 2 and a label to
 * onConfirmAction, then dismisses the popup, and the dismissal calls onDismissListener. setType
 * marks one row as selected and depends on initViews having found the views.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.zyyoona7.popup.EasyPopup
import org.json.JSONObject

class StatusPopupWindow(private val mContext: Context) {
    /**
     * Null until the first show, then created once in showViewDown and reused by every later show.
     */
    private var mEasyPopup: EasyPopup? = null
    private var mView: View? = null
    /**
     * The click and dismiss handlers read this field when they fire, so a listener set after show
     * still receives events.
     */
    private var mItemListener: IItemClickListener? = null
    var iv_status1: ImageView? = null
    var iv_status2: ImageView? = null
    var iv_status3: ImageView? = null
    var tv_all: TextView? = null
    var tv_no_handle: TextView? = null
    var tv_success: TextView? = null

    /**
     * dimView is used only when the popup is first built, so passing a different one on later
     * calls has no effect.
     */
    fun show(view: View, dimView: ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        } else {
            showViewDown(view, dimView)
        }
    }

    /**
     * Passing null silences row clicks and dismissals, because both handlers check for a listener
     * before calling it.
     */
    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }


    /**
     * 显示EasyPopup 在view的下边
     */
    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!.setContentView(R.layout.popup_status)
        mEasyPopup!!.setWidth(Apps.pingmuWidth)
        mEasyPopup!!.setAnimationStyle(R.style.easy_popup_anim)
        mEasyPopup!!.setFocusAndOutsideEnable(true)
        mEasyPopup!!.setBackgroundDimEnable(true)
        mEasyPopup!!.setDimValue(0.4f)
        mEasyPopup!!.setDimColor(Color.BLACK)
        mEasyPopup!!.setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        // The content view is read and wired only after the first showing, so the row handlers
        // exist from then on.
        mView = mEasyPopup!!.contentView
        initViews()
        mEasyPopup!!.setOnDismissListener {
            if (mItemListener != null) {
                mItemListener!!.onDismissListener()
            }
        }
    }

    /**
     * Resets all three check images to hidden and all text to black, then highlights one row: 0
     * selects tv_all, 1 selects tv_no_handle and 2 selects tv_success. These match the orderStatus
     * codes the rows send. Any other value leaves every row unselected.
     */
    fun setType(type: Int) {
        iv_status1!!.visibility = View.GONE
        iv_status2!!.visibility = View.GONE
        iv_status3!!.visibility = View.GONE
        tv_all!!.setTextColor(Color.parseColor("#000000"))
        tv_no_handle!!.setTextColor(Color.parseColor("#000000"))
        tv_success!!.setTextColor(Color.parseColor("#000000"))
        when (type) {
            0 -> {
                iv_status1!!.visibility = View.VISIBLE
                tv_all!!.setTextColor(Color.parseColor("#d12820"))
            }
            1 -> {
                iv_status2!!.visibility = View.VISIBLE
                tv_no_handle!!.setTextColor(Color.parseColor("#d12820"))
            }
            2 -> {
                iv_status3!!.visibility = View.VISIBLE
                tv_success!!.setTextColor(Color.parseColor("#d12820"))
            }
        }
    }

    /**
     * Needs mView set first. Each handler builds a new JSONObject and calls onConfirmAction before
     * dismissing the popup.
     */
    fun initViews() {
        iv_status1 = mView!!.findViewById(R.id.iv_status1)
        iv_status2 = mView!!.findViewById(R.id.iv_status2)
        iv_status3 = mView!!.findViewById(R.id.iv_status3)
        tv_no_handle = mView!!.findViewById(R.id.tv_no_handle)
        tv_no_handle!!.setOnClickListener {
            val dataObj = JSONObject()
            dataObj.put("orderStatus", 1)
            dataObj.put("statusLabel","待反馈")
            mItemListener?.onConfirmAction(dataObj)
            mEasyPopup!!.dismiss()
        }
        tv_success = mView!!.findViewById(R.id.tv_success)
        tv_success!!.setOnClickListener {
            val dataObj = JSONObject()
            dataObj.put("orderStatus", 2)
            dataObj.put("statusLabel","已完成")
            mItemListener?.onConfirmAction(dataObj)
            mEasyPopup!!.dismiss()
        }
        tv_all = mView!!.findViewById(R.id.tv_all)
        tv_all!!.setOnClickListener {
            val dataObj = JSONObject()
            dataObj.put("orderStatus", 0)
            dataObj.put("statusLabel","全部")
            mItemListener?.onConfirmAction(dataObj)
            mEasyPopup!!.dismiss()
        }
    }

    interface IItemClickListener {
        fun onConfirmAction(dataObj: JSONObject)
        /**
         * Has an empty default body, so implementers only need to provide onConfirmAction.
         */
        fun onDismissListener() {}
    }
}
