/*
 * Shows a small popup under an anchor view offering five search types and reports the one chosen.
 * The first show builds the EasyPopup with a dimmed background. initViews then looks up the five
 * TextViews and gives each one a click handler. Later show calls reuse the same popup with the
 * same qb_px_14 offset. Each handler builds a JSON object with a numeric searchType from 0 to 4
 * and its title, passes it to the listener if one is set, and dismisses the popup. Dismissals are
 * also reported through onDismissListener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

class SearchTypePopupWindow(private val mContext: Context) {
    private var mEasyPopup: EasyPopup? = null
    private var mItemListener: IItemClickListener? = null
    /**
     * Set on the first show; once it is non-null, show reuses the existing popup instead of
     * building a new one.
     */
    private var mView: View? = null

    var tv_all: TextView? = null
    var tv_temple: TextView? = null
    var tv_ritual: TextView? = null
    var tv_books: TextView? = null
    var tv_sound: TextView? = null

    interface IItemClickListener {
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)

        fun onDismissListener()
    }

    fun show(view: View, dimView: ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            // toInt drops any fraction of the qb_px_14 dimension, so the offset is a whole pixel
            // count, the same as on first display.
            mEasyPopup!!.showAtAnchorView(
                view,
                2,
                0,
                mContext.resources.getDimension(R.dimen.qb_px_14).toInt(),
                0
            )
        } else {
            showViewDown(view, dimView)
        }
    }

    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }

    private fun showViewDown(v: View, dimView: ViewGroup) {
        // Builds the popup at the qb_px_154 width and, while it is open, dims dimView with black
        // at 0.4.
        mEasyPopup = EasyPopup(mContext)
            .setContentView(R.layout.popup_search_type)
            .setWidth(mContext.resources.getDimension(R.dimen.qb_px_154).toInt())
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(
            v,
            2,
            0,
            mContext.resources.getDimension(R.dimen.qb_px_14).toInt(),
            0
        )
        mView = mEasyPopup!!.contentView
        // Must come after the mView assignment, because initViews looks up every TextView in that
        // content view.
        initViews()
        mEasyPopup!!.setOnDismissListener {
            if (mItemListener != null) {
                mItemListener!!.onDismissListener()
            }
        }
    }

    /**
     * Each TextView maps to a fixed searchType: tv_all 0, tv_temple 1, tv_ritual 2, tv_books 3,
     * tv_sound 4. For example, tapping tv_books sends searchType 3 with its title and then closes
     * the popup. This expects showViewDown to have assigned mEasyPopup and mView first.
     */
    fun initViews(){
        tv_all = mView!!.findViewById(R.id.tv_all) as TextView
        tv_all!!.setOnClickListener {
            var obj = JSONObject()
            obj.put("searchType",0)
            obj.put("title","全部")
            // The listener is optional; with none set, the tap still closes the popup.
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(obj)
            }
            mEasyPopup!!.dismiss()
        }
        tv_temple = mView!!.findViewById(R.id.tv_temple) as TextView
        tv_temple!!.setOnClickListener {
            var obj = JSONObject()
            obj.put("searchType",1)
            obj.put("title","寺院")
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(obj)
            }
            mEasyPopup!!.dismiss()
        }
        tv_ritual = mView!!.findViewById(R.id.tv_ritual) as TextView
        tv_ritual!!.setOnClickListener {
            var obj = JSONObject()
            obj.put("searchType",2)
            obj.put("title","法事")
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(obj)
            }
            mEasyPopup!!.dismiss()
        }
        tv_books = mView!!.findViewById(R.id.tv_books) as TextView
        tv_books!!.setOnClickListener {
            var obj = JSONObject()
            obj.put("searchType",3)
            obj.put("title","经书")
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(obj)
            }
            mEasyPopup!!.dismiss()
        }
        tv_sound = mView!!.findViewById(R.id.tv_sound) as TextView
        // The last option, searchType 4, uses the same order as the others: the listener is
        // notified first, then the popup is dismissed.
        tv_sound!!.setOnClickListener {
            var obj = JSONObject()
            obj.put("searchType",4)
            obj.put("title","梵音")
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(obj)
            }
            mEasyPopup!!.dismiss()
        }
    }
}
