/*
 * Shows the static rules layout under the title "活动说明"; no listeners are set and no data is
 * loaded.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct

/**
 * 随喜祈愿带说明页面
 */
class PrayerRuleAct : ProAct() {
    override fun initView() {
        setTitle("活动说明")
    }

    override fun initListener() {

    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_prayer_rule
    }
}
