/*
 * Shows a wheel picker anchored to the bottom of the screen over a list of TypeBean items, and
 * reports the chosen item. initView creates the empty list and styles the wheel. setDataList then
 * fills the list and gives it to the wheel, so it must run after initView. The wheel's selection
 * listener and setCurrentPosition keep mSelectPosition in step with the wheel. Confirm looks that
 * index up in mList and passes the index and the item to the required OnClick before dismissing;
 * cancel only dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * onClick has a non-null type, so every caller must supply a handler.
 */
class ListDialog(context: Context?, private val onClick: OnClick) : ProDialog(context) {
    private var mList: ArrayList<TypeBean>? = null //数据源
    /**
     * Set by wheel scrolling, by setCurrentPosition, or by setDataList to the item the wheel shows.
     * Confirm reads this field, not the wheel itself.
     */
    private var mSelectPosition = 0 //选中的位置
    override fun initLayoutId(): Int {
        return R.layout.dialog_list
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        // The list is created here and not where it is declared, so setDataList and confirm rely
        // on initView having run first.
        mList = ArrayList()
        findViewById<WheelView>(R.id.wheelView).setCyclic(false)
        findViewById<WheelView>(R.id.wheelView).setLineSpacingMultiplier(2.5f)
        findViewById<WheelView>(R.id.wheelView).setTextXOffset(40)
        findViewById<WheelView>(R.id.wheelView).setTextColorOut(Color.parseColor("#999999"))
        findViewById<WheelView>(R.id.wheelView).setTextColorCenter(Color.parseColor("#d12820"))
        // Alpha 00 makes the divider lines fully transparent.
        findViewById<WheelView>(R.id.wheelView).setDividerColor(Color.parseColor("#00000000"))
        findViewById<WheelView>(R.id.wheelView).setTextSize(15f)
        // Five rows are drawn at once, and the centred row uses the centre colour.
        findViewById<WheelView>(R.id.wheelView).setItemsVisibleCount(5)
        findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                mSelectPosition = index
            }
        })
    }

    fun setColor() {
        findViewById<WheelView>(R.id.wheelView).setTextColorCenter(Color.parseColor("#d12820"))
        findViewById<TextView>(R.id.text_confirm).setTextColor(Color.parseColor("#d12820"))
    }

    fun setTipsTitle(tipsTitle: String) {
        findViewById<TextView>(R.id.text_tips_title).text = tipsTitle
    }

    fun setTipsTitle(tipsTitle: String, color: Int) {
        findViewById<TextView>(R.id.text_tips_title).text = tipsTitle
        findViewById<TextView>(R.id.text_tips_title).setTextColor(color)
    }

    fun setCurrentPosition(position: Int) {
        mSelectPosition = position
        // Confirm reports nothing for an index outside the list, for example 4 on a three-item
        // list.
        findViewById<WheelView>(R.id.wheelView).setCurrentItem(position)
    }

    fun setDataList(list: List<TypeBean>) {
        mList!!.clear()
        mList!!.addAll(list)
        // Each call sets a new adapter, which replaces the items the wheel held before.
        findViewById<WheelView>(R.id.wheelView).adapter = ArrayWheelAdapter<TypeBean>(mList!!)
        // This resyncs the field with what the wheel now shows, instead of keeping an index from
        // an earlier list.
        mSelectPosition = findViewById<WheelView>(R.id.wheelView).currentItem
    }

    override fun initData() {
        setOnClickListener(R.id.text_cancel)
        setOnClickListener(R.id.text_confirm)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_cancel -> {
                dismiss()
            }
            R.id.text_confirm -> {
                if (onClick != null && mSelectPosition in mList!!.indices) {
                    // The index must be inside mList; otherwise no item is reported.
                    onClick.click(mSelectPosition, mList!![mSelectPosition])
                }
                // The dialog dismisses whether or not an item was reported.
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(position: Int, type: TypeBean)
    }
}
