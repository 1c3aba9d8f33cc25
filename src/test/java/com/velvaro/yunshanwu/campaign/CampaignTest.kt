package com.velvaro.yunshanwu.campaign

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsListAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerListAct
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerPreviewFragment
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerRecommendFragment
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.row
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Merit and prayer campaigns (jobs C), signed in as the seed believer. */
@RunWith(RobolectricTestRunner::class)
class CampaignTest {
    private val phone = "13800000001"

    @Before
    fun signIn() = startSession(phone)

    private fun api(path: String): JSONObject {
        val req = Request.Builder().url(TestBackend.server.baseUrl() + "/app" + path)
            .header("Authorization", TestBackend.server.tokenFor(phone)).build()
        return OkHttpClient().newCall(req).execute().use { JSONObject(it.body()!!.string()) }
    }

    @Test
    fun donatePointsToACharityProject() {
        val before = api("/user/info").getJSONObject("data").getInt("score")
        val list = Robolectric.buildActivity(DeedsListAct::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the projects") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0, R.id.tvDelete).performClick()
        val detail = follow(list, DeedsDetailAct::class.java)
        idleUntil("my points") { detail.text(R.id.tv_score_my) == before.toString() }

        detail.findViewById<View>(R.id.tv_donation_score).performClick()
        val donate = ShadowDialog.getLatestDialog()
        donate.findViewById<View>(R.id.iv_jia).performClick()
        donate.findViewById<View>(R.id.tv_juan).performClick()
        idleUntil("the donation") { detail.text(R.id.tv_score_my) == (before - 2).toString() }
        assertEquals(before - 2, api("/user/info").getJSONObject("data").getInt("score"))
    }

    private inline fun <reified F : Fragment> PrayerListAct.list(): RecyclerView {
        idleUntil("the tab ${F::class.java.simpleName}") { supportFragmentManager.fragments.any { it is F && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<F>().single().requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun browsePrayersOpenOneAndAskToBeReminded() {
        val prayers = Robolectric.buildActivity(PrayerListAct::class.java).setup().get()
        val open = prayers.list<PrayerRecommendFragment>()
        idleUntil("the open prayers") { (open.adapter?.itemCount ?: 0) > 0 }
        open.row(0, R.id.tvDelete).performClick()
        val started = shadowOf(prayers).nextStartedActivity
        assertEquals(PrayerDetailAct::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("id", 0))

        prayers.findViewById<View>(R.id.rl_preview).performClick()
        val coming = prayers.list<PrayerPreviewFragment>()
        idleUntil("the coming prayers") { (coming.adapter?.itemCount ?: 0) > 0 }
        val remind = coming.row(0, R.id.tv_remind) as TextView
        assertEquals("设置提醒", remind.text.toString())
        remind.performClick()
        idleUntil("the reminder set") { (coming.row(0, R.id.tv_remind) as TextView).text.toString() == "已设置提醒" }
        val page = api("/marketing/prayer/page?prayerStatus=0&pageNum=1&pageSize=20").getJSONObject("data").getJSONArray("records")
        assertEquals(1, page.getJSONObject(0).getInt("isRemind"))
    }
}
