/*
 * Entry screen offering two choices: the login button opens LoginAct and the register button opens
 * RegisterOneAct, and initView hides the toolbar. Neither handler finishes this activity, so
 * pressing back returns here.
 */
package com.velvaro.yunshanwu.ui.login

import android.os.Handler
import android.os.Looper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.login_activity_selection.*

class LoginSelectAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.login_activity_selection
    }

    override fun initView() {
        title = ""
        setToolBarVisible(false)
        statusLan()
    }

    override fun initData() {
    }

    //定义一个handler
    private val handler = Handler(Looper.myLooper()!!)

    override fun initListener() {

        bt_login.setOnClickListener{
            onIntent(LoginAct::class.java)
        }
        bt_register.setOnClickListener{
            onIntent(RegisterOneAct::class.java)
        }

    }

}
