/*
 * Opens the daily fortune dialog from the task centre and compares each field with the
 * /user/taskFortune answer and the signed-in nickname in Apps.userInfo. The task centre must
 * finish loading before rl_yunshi is clicked, and the dialog's text must arrive before it is read.
 */
package com.velvaro.yunshanwu.practice

import android.view.View
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.api
import com.velvaro.yunshanwu.signIn
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The daily fortune (job H6) from the task centre, signed in as the believer 13800000001 (zodiac 龙). */
@RunWith(RobolectricTestRunner::class)
class FortuneTest {

    @Test
    fun dailyFortuneShowsTheZodiacAndTodaysFortune() {
        signIn()
        val sign = Robolectric.buildActivity(SignIndexAct::class.java).setup().get()
        // tv_sign reads 签到 until the page's state has loaded, so any other label means the page is
        // ready.
        idleUntil("the task centre") { sign.text(R.id.tv_sign) != "签到" }
        sign.findViewById<View>(R.id.rl_yunshi).performClick()

        val fortune = ShadowDialog.getLatestDialog()
        // shown reads the current text of a view in the dialog by its id.
        val shown = { id: Int -> fortune.findViewById<TextView>(id).text.toString() }
        // The love text being non-empty is taken as the sign that today's fortune has filled the
        // dialog.
        idleUntil("today's fortune") { shown(R.id.tv_love).isNotEmpty() }
        val today = api("13800000001", "/user/taskFortune").getJSONObject("data")
        assertEquals("龙", shown(R.id.tv_zodiac))
        assertEquals(Apps.userInfo.getString("nickName"), shown(R.id.tv_nickName))
        // The solar date is shown after the 阳历： prefix, which ends with a full-width colon.
        assertEquals("阳历：" + today.getString("solarCal"), shown(R.id.tv_solar))
        assertEquals(today.getString("luckyColor"), shown(R.id.tv_color))
        assertEquals(today.getString("moneyTxt"), shown(R.id.tv_money))
        assertEquals(today.getString("loveTxt"), shown(R.id.tv_love))
    }
}
