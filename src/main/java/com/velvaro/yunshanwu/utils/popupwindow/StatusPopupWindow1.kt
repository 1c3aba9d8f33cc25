/*
 * Shows a dimmed popup built from popup_status1, as wide as Apps.pingmuWidth and anchored to a
 * view, that lets the user pick one of three order statuses and hands the choice to a listener.
 * The popup is built once by show through showViewDown, which shows it, keeps its content view and
 * attaches row handlers in initViews; repeated shows reuse it. Each row sends orderStatus 1, 2 or
 * 3 with a label, then dismisses, and every dismissal after setup reaches onDismissListener.
 * setType highlights the current row and can only run after that first show.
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
import org.json.JSONException
import org.json.JSONObject

class StatusPopupWindow1(private val mContext: Context) {
    /**
     * Stays null until the first show builds it; later shows redisplay this same instance.
     */
    private var mEasyPopup: EasyPopup? = null
    private var mView: View? = null
    /**
     * Read at event time, so a listener can be set or replaced after the popup is built.
     */
    private var mItemListener: IItemClickListener? = null
    var iv_status1: ImageView? = null
    var iv_status2: ImageView? = null
    var iv_status3: ImageView? = null
    var tv_all: TextView? = null
    var tv_no_handle: TextView? = null
    var tv_success: TextView? = null

    /**
     * The dimView argument matters only on the first call, when the popup is created.
     */
    fun show(view: View, dimView: ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        } else {
            showViewDown(view, dimView)
        }
    }

    /**
     * Null is allowed; both handlers skip the call when no listener is set.
     */
    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }


    /**
     * 显示EasyPopup 在view的下边
     */
    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!.setContentView(R.layout.popup_status1)
        mEasyPopup!!.setWidth(Apps.pingmuWidth)
        mEasyPopup!!.setAnimationStyle(R.style.easy_popup_anim)
        mEasyPopup!!.setFocusAndOutsideEnable(true)
        mEasyPopup!!.setBackgroundDimEnable(true)
        mEasyPopup!!.setDimValue(0.4f)
        mEasyPopup!!.setDimColor(Color.BLACK)
        mEasyPopup!!.setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        // The content view is taken after showing, and initViews runs on it, so the row handlers
        // are attached from that point.
        mView = mEasyPopup!!.contentView
        initViews()
        mEasyPopup!!.setOnDismissListener {
            if (mItemListener != null) {
                mItemListener!!.onDismissListener()
            }
        }
    }

    /**
     * Codes start at 1 here: 1 selects tv_all, 2 selects tv_no_handle and 3 selects tv_success,
     * matching the orderStatus each row sends. A value of 0 or any other number leaves all rows
     * grey (#666666) with hidden check images.
     */
    fun setType(type: Int) {
        iv_status1!!.visibility = View.GONE
        iv_status2!!.visibility = View.GONE
        iv_status3!!.visibility = View.GONE
        tv_all!!.setTextColor(Color.parseColor("#666666"))
        tv_no_handle!!.setTextColor(Color.parseColor("#666666"))
        tv_success!!.setTextColor(Color.parseColor("#666666"))
        when (type) {
            1 -> {
                iv_status1!!.visibility = View.VISIBLE
                tv_all!!.setTextColor(Color.parseColor("#d12820"))
            }
            2 -> {
                iv_status2!!.visibility = View.VISIBLE
                tv_no_handle!!.setTextColor(Color.parseColor("#d12820"))
            }
            3 -> {
                iv_status3!!.visibility = View.VISIBLE
                tv_success!!.setTextColor(Color.parseColor("#d12820"))
            }
        }
    }

    /**
     * Requires mView, so it runs only after showViewDown. Each handler calls onConfirmAction and
     * only then dismisses, so the confirmation comes before the dismissal callback.
     */
    fun initViews() {
        iv_status1 = mView!!.findViewById(R.id.iv_status1)
        iv_status2 = mView!!.findViewById(R.id.iv_status2)
        iv_status3 = mView!!.findViewById(R.id.iv_status3)
        tv_no_handle = mView!!.findViewById(R.id.tv_no_handle)
        tv_no_handle!!.setOnClickListener {
            val dataObj = JSONObject()
            dataObj.put("orderStatus",2)
            dataObj.put("statusLabel", "待收货")
            mItemListener?.onConfirmAction(dataObj)
            mEasyPopup!!.dismiss()
        }
        tv_success = mView!!.findViewById(R.id.tv_success)
        tv_success!!.setOnClickListener {
            val dataObj = JSONObject()
            dataObj.put("orderStatus",3)
            dataObj.put("statusLabel", "已完成")
            mItemListener?.onConfirmAction(dataObj)
            mEasyPopup!!.dismiss()
        }
        tv_all = mView!!.findViewById(R.id.tv_all)
        tv_all!!.setOnClickListener {
            val dataObj = JSONObject()
            dataObj.put("orderStatus",1)
            dataObj.put("statusLabel", "待处理")
            mItemListener?.onConfirmAction(dataObj)
            mEasyPopup!!.dismiss()
        }
    }

    interface IItemClickListener {
        /**
         * Declares the checked exception for Java implementers. The Kotlin handlers above do not
         * catch it, so a JSONException thrown by an implementation leaves the click handler
         * uncaught.
         */
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)

        /**
         * popup 消失
         */
        fun onDismissListener() {}
    }
}
