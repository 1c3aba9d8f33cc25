/*
 * Shows the temple submission result screen titled 提交结果, and its text_sure button only closes the
 * activity.
 */
package com.velvaro.yunshanwu.ui.user.ui

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_temple_success.*

/**
 * 寺庙提交成功
 */
class TempleSuccessAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_temple_success
    }

    override fun initData() {
    }

    override fun initView() {
        title = "提交结果"
    }

    override fun initListener() {
        text_sure.setOnClickListener {
            finish()
        }
    }
}
