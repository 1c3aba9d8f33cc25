/*
 * Loads an order's saved form, shows one row per form item, and posts the edited items back.
 * loadInfoAction fetches the order detail, and setInfo rebuilds both contentList and the rows from
 * its ritualOrderFormList. Each row's listener writes straight into its own WriteBean, so
 * contentList always holds what the screen shows. The submit button checks contentList in order,
 * and then loadSubmitAction sends it with the order id and closes the page on code 200. The
 * refresh view runs the load again, which replaces every row and bean.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.app.DatePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.WriteBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * 换单: edits the form of a ritual order (names, phone, dates the temple needs), opened from the order list with the
 * extras "id" (order id) and "name" (offering name). Rows are built as in WriteOrderAct, filled with the saved values.
 */
class ChangeOrderAct : ProAct() {

    /**
     * setInfo replaces this list rather than clearing it, and each row's listener holds a bean
     * from the list that was current when the row was built.
     */
    var contentList = arrayListOf<WriteBean>()

    override fun getLayoutId(): Int = R.layout.act_change_order

    override fun initView() {
        setTitle("修改信息")
        findViewById<TextView>(R.id.textName).text = intent.getStringExtra("name")
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfoAction() }
        findViewById<TextView>(R.id.textSubmit).setOnClickListener {
            // The same checks as WriteOrderAct: required items filled, phone items of 11 characters or more
            // when required or not empty.
            for (bean in contentList) {
                // The first failing item stops the loop with its toast, and nothing is sent.
                if (bean.isRequired == 1 && bean.itemValue == "") {
                    showToast("请将信息填写完整")
                    return@setOnClickListener
                }
                // A phone item that is not required passes when it is empty, but "138" fails
                // because its length of 3 is under 11. A required phone item fails when it is
                // empty.
                if (bean.formItemType == 2 && (bean.isRequired == 1 || bean.itemValue != "") && bean.itemValue.length < 11) {
                    showToast("请填写正确的手机号")
                    return@setOnClickListener
                }
            }
            loadSubmitAction()
        }
    }

    override fun initData() {
        loadInfoAction()
    }

    /** The saved form comes with the order detail. */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", intent.getIntExtra("id", 0))
        onGetRequestAction(HttpUrls.ORDER_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // A missing data object or list becomes an empty array, which clears all rows.
                    setInfo(resObj.optJSONObject("data")?.optJSONArray("ritualOrderFormList") ?: JSONArray())
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    private fun loadSubmitAction() {
        val params = HashMap<String, Any>()
        params["id"] = intent.getIntExtra("id", 0)
        // The beans themselves are sent, so any edit made through a row's listener is included.
        params["ritualOrderFormList"] = contentList
        onPostRequest2JsonAction(HttpUrls.EDIT_ORDER_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToast("修改成功")
                    // The page closes only on success. After an error or another code the edits
                    // stay on screen.
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * One row and one WriteBean per form item: itemName, itemValue, and formItemType/isRequired/placeholder as the
     * order was written (0/1 one line, 2 phone, 3 date, 4 several lines).
     */
    fun setInfo(data: JSONArray) {
        val container = findViewById<LinearLayout>(R.id.linearAddView)
        // Old rows are removed first, so a refresh does not show the form twice.
        container.removeAllViews()
        contentList = arrayListOf()
        for (i in 0 until data.length()) {
            val item = data.getJSONObject(i)
            val bean = WriteBean()
            bean.formItemType = item.optInt("formItemType")
            bean.isRequired = item.optInt("isRequired")
            bean.itemName = item.optString("itemName")
            bean.placeholder = item.optString("placeholder")
            bean.itemValue = item.optString("itemValue")
            // A formItemType outside 0–4 gets a bean but no row. It is still checked and submitted
            // with its saved value.
            when (bean.formItemType) {
                0, 1 -> addRow(container, bean, R.layout.item_write_dan, R.id.danMust, R.id.danName, R.id.danContent)
                2 -> addRow(container, bean, R.layout.item_write_mobile, R.id.mobileMust, R.id.mobileName, R.id.mobileContent)
                3 -> addRow(container, bean, R.layout.item_write_date, R.id.dataMust, R.id.dataName, R.id.dataContent)
                4 -> addRow(container, bean, R.layout.item_write_duo, R.id.duoMust, R.id.duoName, R.id.duoContent)
            }
            contentList.add(bean)
        }
    }

    private fun addRow(container: LinearLayout, bean: WriteBean, layout: Int, must: Int, name: Int, content: Int) {
        // With a null parent, the row root's layout_ attributes are dropped, and addView gives it
        // default parameters.
        val view = LayoutInflater.from(this).inflate(layout, null)
        view.findViewById<View>(must).visibility = if (bean.isRequired == 1) View.VISIBLE else View.GONE
        view.findViewById<TextView>(name).text = bean.itemName
        val text = view.findViewById<TextView>(content)
        text.hint = bean.placeholder
        // The saved value is set before the watcher is attached, so filling the row does not write
        // back into the bean.
        text.text = bean.itemValue
        // Only the date layout's content view is a plain TextView, so the else branch handles the
        // date rows.
        if (text is EditText) {
            text.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    bean.itemValue = s.toString()
                }
            })
        } else {
            // Date rows: a date picker writes yyyy-MM-dd, the format WriteOrderAct stores.
            text.setOnClickListener {
                val now = Calendar.getInstance()
                // The picker opens on today, not on the saved date. Its month is zero-based, so
                // index 2 is written as 03.
                DatePickerDialog(this, { _, year, month, day ->
                    bean.itemValue = String.format("%04d-%02d-%02d", year, month + 1, day)
                    text.text = bean.itemValue
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
        container.addView(view)
    }
}
