/*
 * Shows a full-width popup with forward and share entries, anchored to a view and dimming a
 * container the caller passes in. The first show builds the popup and binds the entry clicks, and
 * later shows reuse it. A click sends the listener a JSON object whose "type" names the entry,
 * then dismisses the popup. The listener is also told when the popup is dismissed.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.velvaro.yunshanwu.R
import com.zyyoona7.popup.EasyPopup
import org.json.JSONObject

class ForwardPopupWindow(private val mContext: Context) {
    private var mEasyPopup: EasyPopup? = null
    private var mView: View? = null
    private var mItemListener: IItemClickListener? = null
    var ll_forward: LinearLayout? = null
    var ll_share: LinearLayout? = null
    fun show(view: View, dimView: ViewGroup) {
        // Both fields stay null until the first build, so the content view and click bindings are
        // set up only once.
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 1, 2, 0, 0)
        } else {
            showViewDown(view, dimView)
        }
    }

    /**
     * 设置item被点击事件监听回调
     */
    fun setSelectItemListener(listener: IItemClickListener?) {
        // Clicks read mItemListener when they happen, so the listener may be set before or after
        // show.
        mItemListener = listener
    }

    private fun showViewDown(anchorView: View, dim: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!
                .setContentView(R.layout.pop_forward)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.easy_popup_anim)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView(dim)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(anchorView, 1, 2, 0, 0)
        // The content view is kept only after showing, and initViews and setSanjiao both read it.
        mView = mEasyPopup!!.contentView
        initViews()
        mEasyPopup!!.setOnDismissListener {
            mItemListener?.onDismissListener()
        }
    }

    //设置三角形
    fun setSanjiao(type: Int) {
        // This needs show to have run first, or mView is null and !! throws. Type 1 reveals
        // sanjiao3, and any other value reveals sanjiao2.
        mView!!.findViewById<ImageView>(R.id.sanjiao1).visibility = View.GONE
        if (type == 1) {
            mView!!.findViewById<ImageView>(R.id.sanjiao3).visibility = View.VISIBLE
        } else {
            mView!!.findViewById<ImageView>(R.id.sanjiao2).visibility = View.VISIBLE
        }
    }

    fun initViews() {
        ll_forward = mView!!.findViewById(R.id.ll_forward)
        ll_forward!!.setOnClickListener {
            // Forward sends type 1 and share sends type 2. With no listener set, a click only
            // dismisses.
            mItemListener?.onConfirmAction(
                    JSONObject().put("type", 1)
                            )
            mEasyPopup!!.dismiss()
        }

        ll_share=mView!!.findViewById<View>(R.id.ll_share) as LinearLayout
        ll_share!!.setOnClickListener {
            mItemListener?.onConfirmAction(
                    JSONObject().put("type", 2)
            )
            mEasyPopup!!.dismiss()
        }
    }

    /**
     * item点击事件监听回调
     */
    interface IItemClickListener {
        fun onConfirmAction(dataObj: JSONObject)
        fun onDismissListener()
    }
}
