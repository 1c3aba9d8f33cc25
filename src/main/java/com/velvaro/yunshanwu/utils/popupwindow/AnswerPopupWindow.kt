/*
 * Shows an anchored popup with two option rows and reports the picked row to a listener as a JSON
 * object whose "type" is 0 or 1. The first show() builds the EasyPopup, shows it, then reads its
 * content view to wire the clicks; later calls reuse that popup. Each pick calls onConfirmAction
 * and then dismisses, and any dismissal reaches onDismissListener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.velvaro.yunshanwu.R
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

class AnswerPopupWindow(private val mContext: Context) {

    var ll_dynamic: LinearLayout? = null
    var ll_tiwen: LinearLayout? = null

    private var mEasyPopup: EasyPopup? = null
    /**
     * Read only when a row is clicked or the popup is dismissed, so it may be set after show();
     * when null, a pick only dismisses the popup.
     */
    private var mItemListener: IItemClickListener? =
        null
    private var mView: View? = null

    fun show(view: View, dimView: ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 2, 2, 0, 0)
        } else {
            showViewDown(view, dimView)
        }
    }

    fun setSelectItemListener(
        listener: IItemClickListener?
    ) {
        mItemListener = listener
    }

    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!.setContentView(R.layout.pop_answer_edit)
        mEasyPopup!!.setAnimationStyle(R.style.easy_popup_anim)
        mEasyPopup!!.setFocusAndOutsideEnable(true)
        mEasyPopup!!.setBackgroundDimEnable(true) //背景变暗时生效
        mEasyPopup!!.setDimValue(0.0f)
        mEasyPopup!!.setDimColor(Color.BLACK) //背景变暗的颜色
        mEasyPopup!!.setDimView(dimView) //背景变暗区域所添加的View
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 2, 0, 0)
        // Must run before initViews(), which finds the rows in this view.
        mView = mEasyPopup!!.getContentView()

        initViews()

        mEasyPopup!!.setOnDismissListener {
            mItemListener?.onDismissListener()
        }
    }

    /**
     * Needs mView, so calling it before the first show() throws at the first !!.
     */
    fun initViews() {
        ll_dynamic = mView!!.findViewById(R.id.ll_dynamic)

        ll_dynamic!!.setOnClickListener {
            val `object` = JSONObject()
            `object`.put("type", 0)
            // Called before dismiss(), so onConfirmAction always precedes onDismissListener.
            mItemListener?.onConfirmAction(`object`)
            mEasyPopup!!.dismiss()
        }

        ll_tiwen = mView!!.findViewById(R.id.ll_tiwen)
        ll_tiwen!!.setOnClickListener {
            val `object` = JSONObject()
            `object`.put("type", 1)
            mItemListener?.onConfirmAction(`object`)
            mEasyPopup!!.dismiss()
        }
    }

    /**
     * 选项按钮的监听器
     */
    interface IItemClickListener {
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)
        fun onDismissListener()
    }
}
