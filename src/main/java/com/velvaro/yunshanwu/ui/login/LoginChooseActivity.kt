/*
 * Entry screen that offers two ways to sign in. Tapping bt_mobile opens LoginActivity and tapping
 * bt_code opens LoginCodeActivity, both through ProAct's onIntent. initView hides the toolbar, and
 * the timing listener's onLoading and initData are left empty.
 */
package com.velvaro.yunshanwu.ui.login

import android.widget.TextView

import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct

class LoginChooseActivity : ProAct(), TimingThread.ITimingThreadListener {
    override fun onLoading() {
    }

    override fun getLayoutId(): Int {
        return R.layout.act_login_choose
    }

    override fun initView() {

        setToolBarVisible(false)
        statusLan()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.bt_mobile).setOnClickListener { v ->

            onIntent(LoginActivity::class.java)
        }

        findViewById<TextView>(R.id.bt_code).setOnClickListener { v ->

            onIntent(LoginCodeActivity::class.java)
        }

    }

    override fun initData() {
    }
}
