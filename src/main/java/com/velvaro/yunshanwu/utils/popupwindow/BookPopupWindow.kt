/*
 * Shows an anchored popup from the pop_release layout, whose two rows get their icons and labels
 * set in code. The first show() builds and wires the popup; later calls reuse it. The first row
 * opens ScriptureHistoryAct from the stored Context, the second hands the listener an empty JSON
 * object, and both then dismiss, which reaches onDismissListener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureHistoryAct
import com.zyyoona7.popup.EasyPopup
import org.json.JSONObject

class BookPopupWindow(private val mContext: Context) {

    var iv_icon: ImageView? = null
    var tv_title: TextView? = null
    var ll_dynamic: LinearLayout? = null
    var tv_tiwen: TextView? = null
    var iv_tiwen: ImageView? = null
    var ll_tiwen: LinearLayout? = null

    private var mEasyPopup: EasyPopup? = null
    private var mItemListener: IItemClickListener? =
        null
    private var mView: View? = null

    /**
     * Both fields are set only in showViewDown, so every call after the first takes the reuse
     * branch.
     */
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
        mEasyPopup!!.setContentView(R.layout.pop_release)
        mEasyPopup!!.setAnimationStyle(R.style.easy_popup_anim)
        mEasyPopup!!.setFocusAndOutsideEnable(true)
        mEasyPopup!!.setBackgroundDimEnable(true) //背景变暗时生效
        mEasyPopup!!.setDimValue(0.0f)
        mEasyPopup!!.setDimColor(Color.BLACK) //背景变暗的颜色
        mEasyPopup!!.setDimView(dimView) //背景变暗区域所添加的View
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 2, 0, 0)
        // initViews finds all its views in this content view, so it is read before initViews() is
        // called.
        mView = mEasyPopup!!.getContentView()

        initViews()

        mEasyPopup!!.setOnDismissListener {
            mItemListener?.onDismissListener()
        }
    }

    /**
     * Runs once per popup build; before the first show() mView is null and the !! throws. The
     * title id comes from the tuiconversation library's R class, so a layout without a view of
     * that id fails at tv_title!!.
     */
    fun initViews() {
        tv_title = mView!!.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.tv_title)
        iv_icon = mView!!.findViewById(R.id.iv_icon)
        tv_tiwen = mView!!.findViewById(R.id.tv_tiwen)
        iv_tiwen = mView!!.findViewById(R.id.iv_tiwen)
        iv_icon!!.setImageResource(R.drawable.book_history)
        tv_title!!.setText("浏览记录")
        iv_tiwen!!.setImageResource(R.drawable.book_mulu)
        tv_tiwen!!.setText("经书管理")
        ll_dynamic = mView!!.findViewById(R.id.ll_dynamic)
        ll_dynamic!!.setOnClickListener {
            // Bypasses the listener for the pick itself, but the dismiss still fires
            // onDismissListener.
            val intent = Intent(mContext, ScriptureHistoryAct::class.java)
            mContext.startActivity(intent)
            mEasyPopup!!.dismiss()
        }
        ll_tiwen = mView!!.findViewById(R.id.ll_tiwen)
        ll_tiwen!!.setOnClickListener {
            // Carries no keys, so the call itself is the only signal that this row was chosen.
            val `object` = JSONObject()
            mItemListener?.onConfirmAction(`object`)
            mEasyPopup!!.dismiss()
        }
    }

    /**
     * 选项按钮的监听器
     */
    interface IItemClickListener {
        fun onConfirmAction(dataObj: JSONObject)
        fun onDismissListener()
    }
}
