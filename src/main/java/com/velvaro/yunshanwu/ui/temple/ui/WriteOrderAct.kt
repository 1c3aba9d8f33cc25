/*
 * Collects the form details for an order, shows the total price and submits the order. The item
 * id, formId, name, quantity and price are read from the intent extras each time they are used.
 * initView shows the name and total, then loadInfoAction fetches the form items for formId.
 * setInfo builds one input row and one WriteBean per item; text watchers and the date picker write
 * the user's input into each bean's itemValue. On submit, required and phone-type items are
 * checked, then loadSubmitInfoAction posts the order with contentList. On success it opens
 * OrderDetailAct with the returned order id and closes this screen.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.weight.font.RegularTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.WriteBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.ui.OrderDetailAct
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * Overrides ProAct's hooks: getLayoutId gives the layout, initView fills it, and initListener
 * wires the clicks; initData does nothing.
 */
class WriteOrderAct: ProAct() {

    /**
     * 0 or 1, flipped by tapping linearOpen, and sent unchanged as the isOpenPray request field.
     */
    var isOpenPray = 0
    /**
     * Holds the most recently built date picker so the cancel and finish buttons in its custom
     * layout can reach it; each tap on any date row replaces it.
     */
    private var pvStartDateView: TimePickerView? = null

    /**
     * Set once in initView from price and num, shown in textPrice and sent as the amount field on
     * submit.
     */
    var amount = ""
    /**
     * Read from editContent only when submit is tapped; edits made after that are not captured
     * until the next tap.
     */
    var pray = ""
    /**
     * One WriteBean per form item, in the order the server sends them. setInfo clears and rebuilds
     * it. Row listeners change the beans in place, and the list is posted as ritualOrderFormList.
     */
    var contentList = arrayListOf<WriteBean>()
    /**
     * Read from the extras on every access. The !! throws if the intent has no extras at all; a
     * missing key gives 0 from getInt, which hides the wish section.
     */
    val isPray: Int
            get() {
                val bundle: Bundle? = intent.extras
                return bundle!!.getInt("isPray")
            }

    override fun initView() {
        title = "信息填写"
        // Only the value 1 shows ll_fayuan; 0, a missing key or any other number hides it.
        if (isPray == 1) {
            findViewById<LinearLayout>(R.id.ll_fayuan).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_fayuan).visibility = View.GONE
        }
        findViewById<TextView>(R.id.textName).text = name
        // The product of price and num is passed through StringFormatToTwo; for example, price
        // "12.5" with num 2 passes "25.0".
        amount = StringFormatToTwo((price.toDouble() * num).toString()).toString()
        findViewById<RegularTextView>(R.id.textPrice).text = "￥$amount"
        // Loads the form on open; the refresh button calls this again.
        loadInfoAction()
    }
    override fun getLayoutId(): Int {
        return R.layout.act_order_msg
    }

    override fun initData() {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_DOWN of the back key is consumed here, so the activity is not finished
        // directly. Other keys and other back actions go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                setBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows the exit confirmation. Only a click on tv_confirm finishes the activity; any other
     * button just leaves the dialog's own handling to run.
     */
    fun setBack(){
        val dialog = TipsDialog(getContexts(), object : TipsDialog.OnClick{
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm){
                    finish()
                }
            }
        })
        dialog!!.show()
        dialog!!.setTipsTitle("提示")
        dialog!!.setTips("退出后已填写信息将被清空，确定要退出吗？")
        dialog!!.setConfirmText("确定",Color.parseColor("#d2ad78"))
        dialog!!.setCancelText("取消",Color.parseColor("#000000"))
    }

    override fun initListener() {
        // Reloading goes through setInfo, which removes all rows and clears contentList, so any
        // values already entered are lost.
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        toolbarBack.setOnClickListener {
            setBack()
        }

        findViewById<LinearLayout>(R.id.linearOpen).setOnClickListener {
            // Swaps the flag, icon and label together so the UI always matches the value that will
            // be sent.
            if (isOpenPray == 1) {
                isOpenPray = 0
                findViewById<ImageView>(R.id.imageOpen).setImageResource(R.drawable.choice_not)
                findViewById<RegularTextView>(R.id.textOpen).text = "不公开"
            } else {
                isOpenPray = 1
                findViewById<ImageView>(R.id.imageOpen).setImageResource(R.drawable.choice_yes)
                findViewById<RegularTextView>(R.id.textOpen).text = "公开"
            }
        }

        findViewById<RegularTextView>(R.id.textSubmit).setOnClickListener {
            pray = findViewById<EditText>(R.id.editContent).text.toString()

            for (i in contentList.indices){
                // The first required item whose value is exactly "" stops submission. A value of
                // spaces passes. A date item counts as empty until a date is picked.
                if (contentList[i].isRequired == 1) {
                    if (contentList[i].itemValue == ""){
                        showToast("请将信息填写完整")
                        return@setOnClickListener
                    }
                }
            }
            // This runs for every required type-2 item, and for optional ones that are not empty.
            // Only the length is checked: any text of 11 or
            // more characters passes.
            for (i in contentList.indices){
                // Example: a required type-2 item holding "12345" (5 characters) shows the phone
                // toast; an optional one left at "" is skipped.
                if (contentList[i].formItemType == 2 && (contentList[i].isRequired == 1 || contentList[i].itemValue != "")) {
                    if (contentList[i].itemValue.length < 11){
                        showToast("请填写正确的手机号")
                        return@setOnClickListener
                    }
                }
            }
            // Reached only when both loops find no problem.
            loadSubmitInfoAction()
        }

        findViewById<EditText>(R.id.editContent).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Only updates the counter label with the current length over 50; this watcher
                // does not cut or block longer text.
                findViewById<RegularTextView>(R.id.textCount).text = "${findViewById<EditText>(R.id.editContent).length()}/50"
            }

        })
    }

    /**
     * Like the other extras getters, this rereads the intent on each access; !! throws when the
     * intent carries no extras.
     */
    val id: Int
        get() {
            val bundle: Bundle? = intent.extras
            return bundle!!.getInt("id")
        }

    val formId: String
        get() {
            val bundle: Bundle? = intent.extras
            // getString gives null for a missing key, and toString turns that into the text "null"
            // rather than throwing.
            return bundle!!.getString("formId").toString()
        }
    val name: String
        get() {
            val bundle: Bundle? = intent.extras
            return bundle!!.getString("name").toString()
        }
    private val num: Int
        get() {
            val bundle: Bundle? = intent.extras
            return bundle!!.getInt("num")
        }
    val price: String
        get() {
            val bundle: Bundle? = intent.extras
            return bundle!!.getString("price").toString()
        }

    /**
     * Builds the order body from the extras, the computed amount, the wish text, the visibility
     * flag and the filled form beans. A response code of 200 leads to the detail screen; other
     * codes and errors do nothing here.
     */
    private fun loadSubmitInfoAction() {
        val params = HashMap<String, Any>()
        params["ritualTributeId"] = id
        params["unitPrice"] = price
        params["amount"] = amount
        params["qty"] = num
        params["pray"] = pray
        params["isOpenPray"] = isOpenPray
        params["ritualOrderFormList"] = contentList
        onPostRequest2JsonAction(HttpUrls.ADD_ORDER_URL,params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200){
                    // This local id is the new order id from the response and shadows the id
                    // property used in params above.
                    val id = resObj.optInt("data")
                    val bundle = Bundle()
                    bundle.putInt("id",id)
                    onIntent(OrderDetailAct::class.java, bundle)
                    // Finishing after opening the detail means back from the detail screen does
                    // not return to this form.
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Fetches the form definition by formId. With code 200, the data array goes to setInfo; the !!
     * throws if that array is missing.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", formId)
        onGetRequestAction(HttpUrls.RITUAL_FORM_URL,params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200){
                    val array = resObj.optJSONArray("data")
                    setInfo(array!!)
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })
    }

    fun setInfo(data: JSONArray){
        // Clearing the views and the list first keeps repeated loads, such as refresh, from
        // duplicating rows or beans.
        findViewById<LinearLayout>(R.id.linearAddView).removeAllViews()
        contentList.clear()
        // tv_content is shown only when the form has at least one item.
        if (data.length() == 0){
            findViewById<RegularTextView>(R.id.tv_content).visibility = View.GONE
        }else{
            findViewById<RegularTextView>(R.id.tv_content).visibility = View.VISIBLE
        }
        for (i in 0 until data.length()){
            // getInt and getString throw JSONException if an item lacks any of these four fields,
            // which stops building the remaining rows.
            val formItemType: Int = data.getJSONObject(i).getInt("formItemType")
            val isRequired: Int = data.getJSONObject(i).getInt("isRequired")
            val itemName: String = data.getJSONObject(i).getString("itemName")
            val placeholder: String = data.getJSONObject(i).getString("placeholder")
            val bean = WriteBean()
            bean.formItemType = formItemType
            bean.isRequired = isRequired
            bean.itemName = itemName
            bean.placeholder = placeholder
            // Starts as "", which the submit check treats as not filled.
            bean.itemValue = ""

            val layoutInflater = LayoutInflater.from(this)
            // Types 0 and 1 share the item_write_dan row and identical wiring. Type 2 uses the
            // mobile row, 3 opens a date picker and 4 uses item_write_duo. Any other type gets a
            // bean but no row.
            when(formItemType){
                0 ->{
                    val view = layoutInflater.inflate(R.layout.item_write_dan,null)
                    if (isRequired == 1){
                        view.findViewById<RegularTextView>(R.id.danMust).visibility = View.VISIBLE
                    }else{
                        view.findViewById<RegularTextView>(R.id.danMust).visibility = View.GONE
                    }
                    view.findViewById<RegularTextView>(R.id.danName).text = itemName
                    view.findViewById<EditText>(R.id.danContent).hint = placeholder
                    // Consume the enter key so it does not insert a line break
                    view.findViewById<EditText>(R.id.danContent).setOnEditorActionListener { _, _, event ->
                        event?.keyCode == KeyEvent.KEYCODE_ENTER
                    }
                    view.findViewById<EditText>(R.id.danContent).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }

                        override fun afterTextChanged(p0: Editable?) {
                            val text = view.findViewById<EditText>(R.id.danContent).text.toString()
                            // The watcher captures this item's own bean, so each edit writes
                            // straight into the matching contentList entry.
                            bean.itemValue = text
                        }

                    })

                    findViewById<LinearLayout>(R.id.linearAddView).addView(view)
                }
                1 ->{
                    // Same row and behaviour as type 0.
                    val view = layoutInflater.inflate(R.layout.item_write_dan,null)
                    if (isRequired == 1){
                        view.findViewById<RegularTextView>(R.id.danMust).visibility = View.VISIBLE
                    }else{
                        view.findViewById<RegularTextView>(R.id.danMust).visibility = View.GONE
                    }
                    view.findViewById<RegularTextView>(R.id.danName).text = itemName
                    view.findViewById<EditText>(R.id.danContent).hint = placeholder
                    view.findViewById<EditText>(R.id.danContent).setOnEditorActionListener { _, _, event ->
                        event?.keyCode == KeyEvent.KEYCODE_ENTER
                    }

                    view.findViewById<EditText>(R.id.danContent).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }
                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }
                        override fun afterTextChanged(p0: Editable?) {
                            val text = view.findViewById<EditText>(R.id.danContent).text.toString()
                            bean.itemValue = text
                        }
                    })
                    findViewById<LinearLayout>(R.id.linearAddView).addView(view)
                }
                2 ->{
                    // Value is free text here; the only phone check is the length test on submit.
                    val view = layoutInflater.inflate(R.layout.item_write_mobile,null)
                    if (isRequired == 1){
                        view.findViewById<RegularTextView>(R.id.mobileMust).visibility = View.VISIBLE
                    }else{
                        view.findViewById<RegularTextView>(R.id.mobileMust).visibility = View.GONE
                    }
                    view.findViewById<RegularTextView>(R.id.mobileName).text = itemName
                    view.findViewById<EditText>(R.id.mobileContent).hint = placeholder
                    view.findViewById<EditText>(R.id.mobileContent).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }
                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }
                        override fun afterTextChanged(p0: Editable?) {
                            // Every edit overwrites itemValue, so clearing the field makes the
                            // item count as empty again.
                            val text = view.findViewById<EditText>(R.id.mobileContent).text.toString()
                            bean.itemValue = text
                        }

                    })
                    findViewById<LinearLayout>(R.id.linearAddView).addView(view)
                }
                3 ->{
                    val view = layoutInflater.inflate(R.layout.item_write_date,null)
                    if (isRequired == 1){
                        view.findViewById<RegularTextView>(R.id.dataMust).visibility = View.VISIBLE
                    }else{
                        view.findViewById<RegularTextView>(R.id.dataMust).visibility = View.GONE
                    }
                    view.findViewById<RegularTextView>(R.id.dataName).text = itemName
                    view.findViewById<RegularTextView>(R.id.dataContent).hint = placeholder
                    // A new picker is built on every tap and starts at the current date. Calendar
                    // months are zero-based, so 0 is January and 11 is December in the range
                    // bounds.
                    view.findViewById<RegularTextView>(R.id.dataContent).setOnClickListener {
                        val startDate: Calendar = Calendar.getInstance()
                        startDate.set(1900, 0, 1)
                        val endDate: Calendar = Calendar.getInstance()
                        endDate.set(2100, 11, 30)
                        val pvTime = TimePickerBuilder(mContext,
                            { date, _ -> //选中事件回调
                                val time = getTime(date,"yyyy-MM-dd")
                                // The chosen date is stored as text in yyyy-MM-dd form; picking 5
                                // March gives a value ending in "-03-05".
                                bean.itemValue = time
                                view.findViewById<RegularTextView>(R.id.dataContent).text = time
                            })
                            .setDate(Calendar.getInstance())
                            .setRangDate(startDate, endDate)
                            .setLayoutRes(R.layout.pickerview_custom_date) { v ->
                                v!!.findViewById<TextView>(R.id.tv_title).text = itemName
                                // These buttons use pvStartDateView, which already points at this
                                // picker because it is assigned before the picker is shown.
                                v.findViewById<TextView>(R.id.tv_cancel)
                                    .setOnClickListener { pvStartDateView!!.dismiss() }
                                v.findViewById<TextView>(R.id.tv_finish).setOnClickListener {
                                        // returnData fires the selection callback above, which
                                        // writes the bean and label, before the picker is
                                        // dismissed.
                                        pvStartDateView!!.returnData()
                                        pvStartDateView!!.dismiss()
                                    }
                            }
                            .isDialog(true) //是否显示的弹出窗口
                            .setContentTextSize(18)
                            .setType(booleanArrayOf(true, true, true, false, false, false))
                            .setLabel("", "月", "日", "时", "分", "秒")
                            .setLineSpacingMultiplier(2.5f)
                            .setTextXOffset(40, 40, 40, 40, 40, 40)
                            .isCenterLabel(false) //是否只显示中间的label
                            .setTextColorCenter(Color.parseColor("#D2AD78"))
                            .setTextColorOut(Color.parseColor("#999999"))
                            .isAlphaGradient(true)
                            .setItemVisibleCount(5)
                            .setDividerColor(ContextCompat.getColor(mContext,R.color.transparent))
                            .build()
                        // Must be set before showDateDialog so the layout buttons find this picker
                        // and not an older one.
                        pvStartDateView = pvTime
                        showDateDialog(pvStartDateView!!)
                    }
                    findViewById<LinearLayout>(R.id.linearAddView).addView(view)
                }
                4 ->{
                    // Multi-line row; its value flows to the bean the same way as in the other
                    // text rows.
                    val view = layoutInflater.inflate(R.layout.item_write_duo,null)
                    view.findViewById<EditText>(R.id.duoContent).hint = placeholder
                    view.findViewById<RegularTextView>(R.id.duoName).text = itemName
                    if (isRequired == 1){
                        view.findViewById<RegularTextView>(R.id.duoMust).visibility = View.VISIBLE
                    }else{
                        view.findViewById<RegularTextView>(R.id.duoMust).visibility = View.GONE
                    }
                    view.findViewById<EditText>(R.id.duoContent).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }

                        override fun afterTextChanged(p0: Editable?) {
                            val text = view.findViewById<EditText>(R.id.duoContent).text.toString()
                            bean.itemValue = text
                        }
                    })
                    findViewById<LinearLayout>(R.id.linearAddView).addView(view)

                }
            }
            // Added for every item, including types with no row, so contentList keeps the same
            // order and count as the server data.
            contentList.add(bean)
        }
    }

    /**
     * Formats the date with the given pattern in the default locale; a new formatter is created on
     * each call.
     */
    fun getTime(date: Date,key : String): String { //可根据需要自行截取数据显示
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

    /**
     * Used only with pickers built with isDialog(true). Places the picker content full width at
     * the bottom, sets the slide animation and dim level on the dialog window, then shows it.
     */
    private fun showDateDialog(pvTime: BasePickerView) {
        val mDialog: Dialog = pvTime.getDialog()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        // Bottom gravity with zero side margins keeps the picker flush with the screen edges.
        pvTime.getDialogContainerLayout().layoutParams = params
        val dialogWindow: Window? = mDialog.getWindow()
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            // Darkens the screen behind the picker by 30 percent.
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }

}
