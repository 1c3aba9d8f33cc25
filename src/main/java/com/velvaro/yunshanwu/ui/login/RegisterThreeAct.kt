/*
 * Final registration screen: its next button opens LoginAct and finishes this activity, so
 * pressing back on the login screen does not return to this step.
 */
package com.velvaro.yunshanwu.ui.login

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.login_fragment_register_three.*

class RegisterThreeAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.login_fragment_register_three
    }

    override fun initView() {
        title = ""
        setToolBarVisible(false)
        statusLan()
    }

    override fun initData() {
    }

    override fun initListener() {
        bt_next.setOnClickListener {
            onIntent(LoginAct::class.java)
            finish()
        }
    }

}
