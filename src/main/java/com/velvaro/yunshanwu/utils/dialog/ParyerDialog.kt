/*
 * Shows a bottom-anchored dialog for entering a name, a message and an amount, with six preset
 * amounts in a three-column grid above the amount field. Tapping a preset plays a short sound,
 * marks only that tile as selected and copies its price into the amount field. On submit the
 * fields are checked, the message gets a default text when left empty, and the three values are
 * packed into a JSONObject under "toPrayer", "content" and "amount" and handed to the OnClick
 * callback before the dialog closes. The MediaPlayer is created when the views are built, released
 * in onStop and created again in onStart if it was released.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog

import kotlinx.android.synthetic.main.dialog_prayer.*

import org.json.JSONObject

class ParyerDialog : ProDialog {

    /**
     * Receives the submit payload; while it is null, a valid submit only dismisses the dialog.
     */
    private var onClick: OnClick? = null

    constructor(context: Context, click: ParyerDialog.OnClick?) : super(context) {
        this.onClick = click
    }

    constructor(context: Context) : super(context)

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_prayer
    }

    override fun initWindow() {// 获得当前窗体
        val window = window
        // 获得窗体参数
        val layoutParams = window!!.attributes
        // The width comes from Apps.pingmuWidth rather than MATCH_PARENT, while the height wraps
        // the content and the bottom gravity pins the dialog to the screen's lower edge.
        layoutParams.width = Apps.pingmuWidth
        // 高设置为自适应
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 把设置好的参数设置回对话框
        window.attributes = layoutParams
        // 设置对话框的位置,有以下几个常量
        // (Gravity居中  Right居右Left居左  Bottom居底 Top居顶)
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * Set back to null in onStop so that onStart can tell it has to create a new player.
     */
    var player:MediaPlayer?=null
    override fun initView() {
        player = MediaPlayer.create(context, R.raw.muyu1)
        setOnClickListener(R.id.tv_submit)
        et_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only when HttpUrls.isDebug is false is a field holding exactly "0" cleared. "05"
                // or "10" stay because the whole text is compared. Clearing calls this watcher
                // again with "", which does not match, so there is no loop.
                if(!HttpUrls.isDebug){
                    if (et_price.text.toString() == "0") {
                        et_price.setText("")
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length over a limit of 20 written into this line;
                // for example a four-character message shows "4/20".
                tv_number.text = et_content.text.toString().length.toString() + "/" + 20
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onStart() {
        super.onStart()
        if (player == null) {
            player = MediaPlayer.create(context, R.raw.muyu1)
        }
    }

    override fun onStop() {
        super.onStop()
        // Frees the native player each time the dialog stops; a later onStart builds a new one.
        player?.release()
        player = null
    }

    var mAdapter: PrayerPriceAdapter? = null
    fun initAdapter() {
        // Three columns, so the six presets form two rows.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        mAdapter = PrayerPriceAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            when (view.id) {
                R.id.linett -> {
                    // Single selection: the tapped row gets status 1 and every other row gets 0,
                    // then the whole grid is redrawn. For example, tapping position 2 plays the
                    // sound, selects the 10 tile and puts "10" in the amount field.
                    for (i in mAdapter!!.data.indices) {
                        if (position == i){
                            player!!.start()
                            mAdapter!!.data.get(i).put("status", 1)
                            // The price is stored as an Int, so getString returns its decimal
                            // text; setting it also runs the amount watcher above.
                            et_price.setText(mAdapter!!.data.get(i).getString("price"))
                        }else{
                            mAdapter!!.data.get(i).put("status", 0)
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
        val list = ArrayList<JSONObject>()
        // Indices 0 to 5 map to the prices 1, 5, 10, 20, 50 and 100, and every tile starts with
        // status 0, so nothing is preselected.
        for (i in 0..5) {
            val jsonObject = JSONObject()
            jsonObject.put("price", when(i){
                0->1
                1->5
                2->10
                3->20
                4->50
                else->100
            })
            jsonObject.put("status", 0)
            list.add(jsonObject)
        }
        mAdapter!!.setData(list)
    }

    override fun initData() {
        initAdapter()
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                val jsonObject = JSONObject()
                val toPrayer = et_nickname.text.toString()
                var content = et_content.text.toString()
                val amount = et_price.text.toString()
                // An empty name or an empty amount shows a toast and returns with the dialog still
                // open; an empty message is not an error and gets a default text instead.
                if (toPrayer == "") {
                    showToast("请填写被祈愿人名字")
                    return
                }
                if (et_content.text.toString() == "") {
                    content="平安喜乐 顺遂无忧"
                }
                if (amount == "") {
                    showToast("祈愿金额不能为空")
                    return
                }
                jsonObject.put("toPrayer", toPrayer)
                jsonObject.put("content", content)
                // The amount is stored as the raw field text, a String, not as a number.
                jsonObject.put("amount", amount)


                // The callback runs before dismiss, so the listener sees the dialog while it is
                // still showing.
                onClick?.click(v, jsonObject)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View, data: JSONObject)
    }

}
