/*
 * A form screen collects a name and mobile number for each participant in an activity and posts
 * them as one sign-up request. Rows live in userList as JSONObjects holding "name" and "mobile"
 * strings. addView rebuilds every row view from that list, and each row's text watchers write
 * edits back into it by the index kept in the view tag. checkView turns the submit button on or
 * off after each edit. getData has to run before rows are added because it reads the intent extras
 * and sets realNum, the cap on rows.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.UserBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.dialog.VolSuccessDialog

import org.json.JSONObject

class VolunteerAddAct : ProAct() {
    /**
     * Each entry holds "name" and "mobile" strings; an entry's position here is the index stored
     * in its row's view tags.
     */
    val userList = ArrayList<JSONObject>()
    /**
     * Total capacity parsed from the "num" extra; when it is 0, the header shows an unlimited
     * marker and realNum keeps its default.
     */
    var num = 0
    var joinNum = 0
    var activityId = 0
    /**
     * Row cap used by the add button and the tip text, worked out in getData.
     */
    var realNum = 5
    /**
     * Built fresh from userList on each submit tap and sent as the request's participant list.
     */
    var activityUserList = ArrayList<UserBean>()
    var tag = 0
    /**
     * getData runs first so the title, counts and realNum are set before the first empty row is
     * seeded and drawn.
     */
    override fun initView() {
        getData()
        var obj = JSONObject()
        obj.put("name", "")
        obj.put("mobile", "")
        userList.add(obj)
        addView()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_add).setOnClickListener {
            // Rows are added one at a time, so stopping once userList.size reaches realNum keeps
            // it from passing realNum.
            if (userList.size >= realNum) {
                showToast("最多只能添加${realNum}人")
                return@setOnClickListener
            }
            var obj = JSONObject()
            obj.put("name", "")
            obj.put("mobile", "")
            userList.add(obj)
            addView()
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Reset on each tap so entries from an earlier rejected tap are not sent twice.
            activityUserList = ArrayList()
            var temb = false
            // Every row is copied even after an incomplete one is found; the temb flag is checked
            // only after the loop ends.
            for (i in userList.indices) {
                if (userList[i].getString("name").isEmpty()
                    || userList[i].getString("mobile").isEmpty()
                ) {
                    temb = true
                }
                var temp = UserBean()
                temp.userName = userList[i].getString("name")
                temp.mobile = userList[i].getString("mobile")
                activityUserList.add(temp)
            }
            if (temb) {
                showToast("请完善参与人信息")
                return@setOnClickListener
            }
            if (activityUserList.size == 0) {
                showToast("最少需要一个参加人信息")
                return@setOnClickListener
            }
            postInfo()
        }
    }

    private fun getData() {
        // The extras must be present, and "num" and "joinNum" arrive as strings, so a missing or
        // non-numeric value throws here.
        var extras = intent.extras!!
        title = extras.getString("title")
        findViewById<TextView>(R.id.tv_title).text = extras.getString("title")
        findViewById<TextView>(R.id.tv_time).text = extras.getString("time")
        findViewById<TextView>(R.id.tv_address).text = extras.getString("address")
        activityId = extras.getInt("id")
        num = extras.getString("num")!!.toInt()
        joinNum = extras.getString("joinNum")!!.toInt()
        // The count row is hidden when nobody has joined yet; when num is 0 it shows joinNum over
        // an unlimited marker, and otherwise only its text is set.
        if (joinNum == 0) {
            findViewById<LinearLayout>(R.id.ll_num).visibility = View.GONE
        } else {
            if (extras.getString("num") == "0") {
                findViewById<LinearLayout>(R.id.ll_num).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_number).text = "$joinNum/不限"
            } else {
                findViewById<TextView>(R.id.tv_number).text = "$joinNum/${num}人"
            }
        }
        // For example, num 20 and joinNum 17 give realNum 3, while num 20 and joinNum 2 give 18,
        // which is clamped to 5.
        if (num != 0) {
            realNum = num - joinNum
            if (realNum > 5) {
                realNum = 5
            }
        }
        // The tip shows the same cap that the add button enforces.
        findViewById<TextView>(R.id.tv_tips).text = "（最多可添加${realNum}个）"
    }

    /**
     * Sends activityId with the UserBean list as a JSON body; only a response code of 200 opens
     * the success dialog, and its confirm button closes the screen, while any other code or an
     * error shows nothing here.
     */
    private fun postInfo() {
        var params = HashMap<String, Any>()
        params["activityId"] = activityId
        params["activityUserList"] = activityUserList
        onPostRequest2JsonAction(HttpUrls.VOLUNTEER_SIGN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val dialog = VolSuccessDialog(
                        getContexts(),
                        object : VolSuccessDialog.OnClick {
                            override fun click(view: View?) {
                                when (view!!.id) {
                                    R.id.tv_set_confirm -> {
                                        finish()
                                    }
                                }
                            }
                        })
                    dialog.show()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_add
    }

    /**
     * Sets the submit button's first state, which starts disabled because the seeded row is empty.
     */
    override fun initData() {
        checkView()
    }

    /**
     * Clears the container and inflates one row per userList entry, so after a removal the tags
     * are reassigned and match list positions again.
     */
    @SuppressLint("SetTextI18n")
    fun addView() {
        findViewById<LinearLayout>(R.id.ll_addView).removeAllViews()
        for (i in userList.indices) {
            var view = View.inflate(this, R.layout.item_add_user, null)
            val et_name = view.findViewById<EditText>(R.id.et_name)
            val et_phone = view.findViewById<EditText>(R.id.et_phone)
            val iv_delete = view.findViewById<ImageView>(R.id.iv_delete)
            et_name.tag = i
            et_phone.tag = i
            iv_delete.tag = i
            // The fields are filled before the watchers are attached, so restoring text does not
            // trigger write-backs.
            et_name.setText(userList[i].getString("name"))
            et_phone.setText(userList[i].getString("mobile"))

            et_name.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The tag gives the row's list index, the edit is stored in that entry, and
                    // then the submit button state is refreshed.
                    val position = et_name.tag.toString().toInt()
                    userList[position].put("name", et_name.text.toString())
                    checkView()
                }
            })
            et_phone.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    val position = et_phone.tag.toString().toInt()
                    userList[position].put("mobile", et_phone.text.toString())
                    checkView()
                }
            })

            iv_delete.setOnClickListener {
                // The last remaining row cannot be removed; a dialog explains why instead.
                if (userList.size == 1) {
                    val dialog =
                        TipsDanDialog(getContexts(), object : TipsDanDialog.OnClick {
                            override fun click(view: View?) {
                            }
                        })
                    dialog.show()
                    dialog.setTipsTitle("提示")
                    dialog.setTips("至少需要保留一位参与人")
                    dialog.setConfirmText("知道了")
                } else {
                    // The phone field's tag carries the same index as the other two views in the
                    // row.
                    val position = et_phone.tag.toString().toInt()
                    // An empty row is removed at once; a row with any text asks for confirmation
                    // first.
                    if (userList[position].getString("name")
                            .isEmpty() && userList[position].getString("mobile").isEmpty()
                    ) {
                        userList.removeAt(position)
                        checkView()
                        findViewById<LinearLayout>(R.id.ll_add).visibility = View.VISIBLE
                        addView()
                    } else {
                        val dialog =
                            TipsDialog(getContexts(), object : TipsDialog.OnClick {
                                override fun click(view: View?) {
                                    when (view!!.id) {
                                        R.id.tv_confirm -> {
                                            // Removal happens only when the dialog's confirm view
                                            // is tapped, followed by the same refresh steps as the
                                            // empty-row case.
                                            userList.removeAt(position)
                                            checkView()
                                            findViewById<LinearLayout>(R.id.ll_add).visibility =
                                                View.VISIBLE
                                            addView()
                                        }
                                    }
                                }
                            })
                        dialog.show()
                        dialog.setTipsTitle("确认删除")
                        dialog.setTips("是否删除该报名用户？")
                        dialog.setConfirmText("确定")
                        dialog.setCancelText("取消")
                    }
                }
            }

            findViewById<LinearLayout>(R.id.ll_addView).addView(view)
        }
    }

    /**
     * The button is enabled if at least one row has both fields filled. For example, rows
     * ("A","1") and ("","") enable it, yet submit still rejects because the second row is
     * incomplete.
     */
    fun checkView() {
        var temp = false
        for (i in userList.indices) {
            if (!userList[i].getString("name".toString()).isEmpty() && !userList[i].getString(
                    "mobile"
                ).isEmpty()
            ) {
                temp = true
            }
        }
        if (temp) {
            findViewById<TextView>(R.id.tv_submit).isEnabled = true
            findViewById<TextView>(R.id.tv_submit)
                .setBackgroundResource(R.drawable.base_radius_fill_d2ad78_6)
        } else {
            findViewById<TextView>(R.id.tv_submit).isEnabled = false
            findViewById<TextView>(R.id.tv_submit)
                .setBackgroundResource(R.drawable.base_radius_fill_cccccc_6)
        }
    }
}
