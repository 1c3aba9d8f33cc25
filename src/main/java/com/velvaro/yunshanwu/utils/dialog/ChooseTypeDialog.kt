/*
 * Bottom-sheet dialog that lists JSON category rows, lets the user pick one and change each row's
 * quantity, and reports the pick on confirm. setList builds the adapter and wires the row clicks.
 * A relative_all click stores the chosen row, its type and its prices in the fields. The text_sure
 * button later hands those fields to the OnClick callback and dismisses. Until a row is chosen,
 * confirm only shows a toast.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.ui.temple.adapter.ChooseTypeAdapter
import kotlinx.android.synthetic.main.dialog_choose_type.*
import org.json.JSONObject

class ChooseTypeDialog : ProDialog {


    var mAdapter: ChooseTypeAdapter? = null
    var allList = arrayListOf<JSONObject>()

    private var onClick: OnClick? = null
    /**
     * Stays null until a relative_all click, and onViewClick uses that null to block confirmation.
     */
    var item: JSONObject? = null
    /**
     * maxPrice and minPrice are parsed from the chosen row's string fields: "12.5" becomes 12.5f,
     * and a non-numeric string throws NumberFormatException.
     */
    var maxPrice = 0f
    var minPrice = 0f
    var type = "0"
    var choosePosition = 0

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    /**
     * Makes the window full width and as tall as its content, pinned to the bottom of the screen.
     */
    override fun initWindow() {
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams //设置生效
        window.setGravity(Gravity.BOTTOM)

    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {


        setOnClickListener(R.id.text_sure)
        setOnClickListener(R.id.imgClose)
    }

    override fun initData() {

    }

    fun setList(list: ArrayList<JSONObject>?) {
        // A null list throws here, before any view is touched.
        allList = list!!
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        mAdapter = ChooseTypeAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator()) //设置动画效果

        //绑定视图事件回调
        mAdapter!!.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            var model = mAdapter!!.data[position] as JSONObject

            // 限量品类库存不足时不可选
            if (model.getInt("isLimitNum") == 1) {

                // A limited row with kcnum of 0 or less ignores every child click, so it can
                // neither be chosen nor have its quantity changed.
                if ((mAdapter!!.data[position] as JSONObject).getInt("kcnum") <= 0) {
                    return@setOnItemChildClickListener
                }


            }

            // Plus and minus change only this row's quantity. Only relative_all makes this row
            // the confirmed item, overwrites type and the prices, and moves the status highlight.
            var num = model.getInt("num")
            when (view.id) {
                R.id.relative_all -> {
                    item = model
                    choosePosition = position
                    type = item!!.getString("type")
                    maxPrice = item!!.getString("maxPrice").toFloat()
                    minPrice = item!!.getString("minPrice").toFloat()
                    // Exactly one row ends with status 1: picking position 2 of 4 gives statuses
                    // 0, 0, 1, 0, and the full refresh then redraws the highlight.
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }

                    }
                    mAdapter!!.notifyDataSetChanged()
                }
                R.id.text_jia -> {
                    model.put("num", num + 1)
                    mAdapter!!.notifyItemChanged(position, "notify");//刷新栏目对应条目
                }
                R.id.text_jian -> {
                    // Quantity never drops below 1: num 3 becomes 2, but a row at 1 stays at 1 and
                    // is only redrawn.
                    if (num > 1) {
                        num--
                        model.put("num", num)

                    }
                    mAdapter!!.notifyItemChanged(position, "notify");//刷新栏目对应条目
                }
            }
        }
        // The click listener is attached before the rows are handed to the adapter.
        mAdapter!!.setData(allList)
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_sure -> {
                // Confirming needs a prior relative_all pick; otherwise the toast shows and the
                // dialog stays open.
                if (item == null) {
                    showToast("请选择要购买的品类")
                    return
                }
                if (onClick != null) {
                    onClick!!.click(v, choosePosition, type, maxPrice, minPrice)
                }
                // Dismisses whether or not a callback was set.
                dismiss()
            }
            R.id.imgClose -> {
                dismiss()
            }
        }

    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_choose_type
    }

    interface OnClick {
        fun click(view: View?, position: Int, type: String, maxPrice: Float, minPrice: Float)
    }
}
