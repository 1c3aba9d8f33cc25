/*
 * Shows a price-range filter popup under an anchor view, with four preset range buttons, two text
 * fields for a minimum and maximum price, a reset button and a confirm button. The minPrice and
 * maxPrice fields are the shared state. A preset click writes them and fills the text fields. Each
 * field edit overwrites its value and re-highlights whichever preset matches exactly. Confirm
 * packs both values into a JSONObject, hands it to the listener and dismisses the popup. The popup
 * and its listeners are built only on the first show and reused afterwards, so typed values and
 * the highlight carry over between shows.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

/**
 * Every view field stays null until the first show builds the popup, so setRefresh and
 * setRefreshView must not be called before that.
 */
class GoodsScreenPopupWindow(private val mContext: Context) {
    private var mEasyPopup: EasyPopup? = null
    private var mView: View? = null
    private var mItemListener: IItemClickListener? = null
    /**
     * Holds the last preset index passed to setRefreshView, and 0 after a reset.
     */
    var type: Int = 0
    var minPrice: String = ""
    var maxPrice: String = ""

    var tv_price1: TextView? = null
    var tv_price2: TextView? = null
    var tv_price3: TextView? = null
    var tv_price4: TextView? = null
    var tv_reset: TextView? = null
    var tv_sure: TextView? = null

    var et_min_price: EditText? = null
    var et_max_price: EditText? = null

    /**
     * onDismissListener fires on every dismissal, including the one that confirm triggers after
     * onConfirmAction.
     */
    interface IItemClickListener {
        fun onDismissListener()
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)

    }

    fun show(view: View, dimView: ViewGroup) {
        // The first call builds everything; later calls reuse the same popup and content view.
        if (mView == null || mEasyPopup == null) {
            showViewDown(view, dimView)
        } else {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        }
    }

    fun setSelectItemListener(listener: IItemClickListener?) {
        this.mItemListener = listener
    }

    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!.setContentView(R.layout.pop_goods_screen)
            .setWidth(Apps.pingmuWidth - 200)
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        // The popup is already configured through the builder chain above, and the instance below
        // is the one shown.
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 2, 100, 0);
        // mView must be assigned before initViews, because initViews looks up every child through
        // it.
        mView = mEasyPopup!!.contentView
        initViews()

        mEasyPopup!!.setOnDismissListener {
            mItemListener?.onDismissListener()
        }
    }

    fun initViews() {
        tv_price1 = mView!!.findViewById(R.id.tv_price1)
        tv_price2 = mView!!.findViewById(R.id.tv_price2)
        tv_price3 = mView!!.findViewById(R.id.tv_price3)
        tv_price4 = mView!!.findViewById(R.id.tv_price4)

        tv_price1!!.setOnClickListener {
            setRefreshView(1)
        }
        tv_price2!!.setOnClickListener {
            setRefreshView(2)
        }
        tv_price3!!.setOnClickListener {
            setRefreshView(3)
        }
        tv_price4!!.setOnClickListener {
            setRefreshView(4)
        }

        tv_reset = mView!!.findViewById(R.id.tv_reset)
        tv_sure = mView!!.findViewById(R.id.tv_sure)

        et_min_price = mView!!.findViewById(R.id.et_min_price)
        et_max_price = mView!!.findViewById(R.id.et_max_price)


        // Clearing the fields fires both text watchers first, and then setRefreshView(0) blanks
        // both values; no preset matches, so all four show the default style.
        tv_reset!!.setOnClickListener {
            et_max_price!!.setText("")
            et_min_price!!.setText("")
            setRefreshView(0)

        }

        tv_sure!!.setOnClickListener {
            // If both values are still empty, the text fields are read as they stand, so
            // confirming with nothing chosen sends the current field text.
            if (minPrice == "" && maxPrice == "") {
                minPrice = et_min_price!!.text.toString()
                maxPrice = et_max_price!!.text.toString()
            }
            val objData = JSONObject()
            objData.put("minPrice", minPrice)
            objData.put("maxPrice", maxPrice)
            // The listener may throw JSONException, and it is not caught here.
            mItemListener?.onConfirmAction(objData)
            mEasyPopup!!.dismiss()
        }

        et_min_price!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Fires for programmatic setText as well as typing, so setRefreshView re-enters this
            // path when it fills the fields.
            override fun afterTextChanged(s: Editable?) {
                minPrice = s.toString()
                setRefresh()
            }

        })

        et_max_price!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                maxPrice = s.toString()
                setRefresh()
            }

        })

    }

    /**
     * Resets all four presets to black text on the plain frame, then re-highlights one only on an
     * exact string match of both values. For example, min "5000" with max "9000" highlights the
     * third preset, while "05000" matches nothing.
     */
    fun setRefresh() {
        tv_price1!!.setTextColor(Color.parseColor("#000000"))
        tv_price1!!.setBackgroundResource(R.drawable.base_radius_frame_e9e9e9_2)

        tv_price2!!.setTextColor(Color.parseColor("#000000"))
        tv_price2!!.setBackgroundResource(R.drawable.base_radius_frame_e9e9e9_2)

        tv_price3!!.setTextColor(Color.parseColor("#000000"))
        tv_price3!!.setBackgroundResource(R.drawable.base_radius_frame_e9e9e9_2)

        tv_price4!!.setTextColor(Color.parseColor("#000000"))
        tv_price4!!.setBackgroundResource(R.drawable.base_radius_frame_e9e9e9_2)

        if (minPrice == "0" && maxPrice == "2570") {
            tv_price1!!.setTextColor(Color.parseColor("#D12820"))
            tv_price1!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
        }
        if (minPrice == "2570" && maxPrice == "5000") {
            tv_price2!!.setTextColor(Color.parseColor("#D12820"))
            tv_price2!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
        }
        if (minPrice == "5000" && maxPrice == "9000") {
            tv_price3!!.setTextColor(Color.parseColor("#D12820"))
            tv_price3!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
        }
        // The fourth preset has no upper bound, so it needs maxPrice to be empty.
        if (minPrice == "9000" && maxPrice == "") {
            tv_price4!!.setTextColor(Color.parseColor("#D12820"))
            tv_price4!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
        }
    }

    /**
     * Both values are cleared before setRefresh so that it un-highlights every preset; the chosen
     * preset is then styled directly.
     */
    fun setRefreshView(type: Int) {
        maxPrice = ""
        minPrice = ""
        this.type = type
        setRefresh()
        when (type) {
            1 -> {
                tv_price1!!.setTextColor(Color.parseColor("#D12820"))
                tv_price1!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
                minPrice = "0"
                maxPrice = "2570"

                // These setText calls fire the watchers, which set minPrice and then maxPrice
                // again and call setRefresh. Because both values were assigned just above, the
                // chosen preset stays highlighted.
                et_min_price!!.setText("0")
                et_max_price!!.setText("2570")

            }
            2 -> {
                tv_price2!!.setTextColor(Color.parseColor("#D12820"))
                tv_price2!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
                minPrice = "2570"
                maxPrice = "5000"

                et_min_price!!.setText("2570")
                et_max_price!!.setText("5000")
            }
            3 -> {
                tv_price3!!.setTextColor(Color.parseColor("#D12820"))
                tv_price3!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
                minPrice = "5000"
                maxPrice = "9000"

                et_min_price!!.setText("5000")
                et_max_price!!.setText("9000")
            }
            4 -> {
                tv_price4!!.setTextColor(Color.parseColor("#D12820"))
                tv_price4!!.setBackgroundResource(R.drawable.base_circle_d12820_frame2)
                minPrice = "9000"
                maxPrice = ""

                et_min_price!!.setText("9000")
                et_max_price!!.setText("")
            }
        }
    }


    /**
     * Resolves a string resource through the popup's Context.
     */
    fun getString(stringId: Int): String {
        return mContext.getString(stringId)
    }
}
