/*
 * Shows the bound phone number with its middle digits masked and opens UserMobileOldAct to change
 * it.
 */
package com.velvaro.yunshanwu.ui.user.ui

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_mobile.*

/**
 * 修改手机号界面
 */
class UserMobileAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_mobile
    }

    override fun initData() {
    }

    override fun initView() {
        title = "手机绑定"
    }


    override fun onResume() {
        super.onResume()
        // Reads Apps.mobile again on every resume. It keeps characters 0–2 and 7–10, and substring
        // throws when the number has fewer than 11 characters.
        tv_mobile.text = Apps.mobile.substring(0, 3) + "****" + Apps.mobile.substring(7, 11)
    }

    override fun initListener() {
        tv_change.setOnClickListener {
            onIntent(UserMobileOldAct::class.java)
        }
    }
}
