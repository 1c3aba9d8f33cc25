/*
 * Shows a small delete popup anchored next to a view, built on the first show and reused
 * afterwards. Tapping iv_delete sends {"type": 0} to IItemClickListener.onConfirmAction and
 * dismisses the popup, and every dismissal ends in onDismissListener. The listener is read when
 * each event fires, so it may be set before or after show.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvaro.yunshanwu.R
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

class DeleteOrderWindow(private val mContext: Context) {
    private var mView: View? = null
    private var mItemListener: IItemClickListener? = null
    private var mEasyPopup: EasyPopup? = null
    var iv_delete: ImageView? = null

    interface IItemClickListener {
        fun onDismissListener()
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)
    }

    fun show(view: View, dimView: ViewGroup) {
        // Re-shows with the same anchor arguments used at creation, so the popup appears at the
        // same position each time.
        if (((mView == null) || (mEasyPopup == null))) {
            showViewDown(view, dimView)
        } else {
            mEasyPopup!!.showAtAnchorView(view, 1, 1, 30, 0)
        }
    }

    /**
     * 监听
     *
     * @param listener 回调
     */
    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }

    /**
     * 首次显示时创建弹窗并初始化视图
     */
    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
            .setContentView(R.layout.pop_order_delete)
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        EasyPopup.create()

        mEasyPopup!!.showAtAnchorView(view, 1, 1, 30, 0)
        mView = mEasyPopup!!.getContentView()
        initViews()
        mEasyPopup!!.setOnDismissListener {
            if (mItemListener != null) {
                mItemListener!!.onDismissListener()
            }
        }
    }

    fun initViews() {
        iv_delete = mView!!.findViewById(R.id.iv_delete)
        // With no listener set, the tap still dismisses the popup.
        iv_delete!!.setOnClickListener {
            val firstItem = JSONObject()
            firstItem.put("type", 0)
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(firstItem)
            }
            mEasyPopup!!.dismiss()
        }
    }

}
