/*
 * Tests the merit and prayer campaign screens while signed in as phone. The flows covered are
 * donating points to a project, browsing open and coming prayers and setting a reminder, paying a
 * preset prayer amount, and opening a donation certificate. signIn starts the session before each
 * test, and the private api wrapper calls the backend as the same user to read state before and
 * after. Server-side effects are confirmed either through those answers or through serverRow,
 * which reads the backend's tables directly.
 */
package com.velvaro.yunshanwu.campaign

import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsHelpListAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsListAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerListAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerSubmitAct
import com.velvaro.yunshanwu.miaoli.marketing.fragment.DeedsTimeFragment
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerPreviewFragment
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerRecommendFragment
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.int
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Merit and prayer campaigns (jobs C), signed in as the seed believer. */
@RunWith(RobolectricTestRunner::class)
class CampaignTest {
    private val phone = "13800000001"

    /**
     * Runs before each test, so every screen below finds a signed-in session.
     */
    @Before
    fun signIn() = startSession(phone)

    /**
     * Binds the shared api helper to this test's phone.
     */
    private fun api(path: String, body: JSONObject? = null) = com.velvaro.yunshanwu.api(phone, path, body)

    @Test
    fun donatePointsToACharityProject() {
        // The score is read before any screen opens, so the donation shows up as a difference from
        // it.
        val before = api("/user/info").getJSONObject("data").getInt("score")
        val list = Robolectric.buildActivity(DeedsListAct::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the projects") { (rows.adapter?.itemCount ?: 0) > 0 }
        // The first project's button opens its detail screen.
        rows.row(0, R.id.tvDelete).performClick()
        val detail = follow(list, DeedsDetailAct::class.java)
        idleUntil("my points") { detail.text(R.id.tv_score_my) == before.toString() }

        detail.findViewById<View>(R.id.tv_donation_score).performClick()
        val donate = ShadowDialog.getLatestDialog()
        donate.findViewById<View>(R.id.iv_jia).performClick()
        donate.findViewById<View>(R.id.tv_juan).performClick()
        // One increment and then donate. The test expects exactly 2 points to leave both the
        // screen and the backend score.
        idleUntil("the donation") { detail.text(R.id.tv_score_my) == (before - 2).toString() }
        assertEquals(before - 2, api("/user/info").getJSONObject("data").getInt("score"))
    }

    /**
     * Waits until a fragment of type F has a view, then returns its list. single() fails if the
     * activity holds more than one F.
     */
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
        // nextStartedActivity consumes the recorded start, unlike the peek calls used elsewhere.
        val started = shadowOf(prayers).nextStartedActivity
        assertEquals(PrayerDetailAct::class.java.name, started.component!!.className)
        // The first open prayer in the backend's data has id 1.
        assertEquals(1, started.getIntExtra("id", 0))

        // Switches the activity to the coming-prayers tab.
        prayers.findViewById<View>(R.id.rl_preview).performClick()
        val coming = prayers.list<PrayerPreviewFragment>()
        idleUntil("the coming prayers") { (coming.adapter?.itemCount ?: 0) > 0 }
        val remind = coming.row(0, R.id.tv_remind) as TextView
        assertEquals("设置提醒", remind.text.toString())
        remind.performClick()
        // row lays out and looks up the holder again on each poll, so the check sees the row
        // rebound after the list updates.
        idleUntil("the reminder set") { (coming.row(0, R.id.tv_remind) as TextView).text.toString() == "已设置提醒" }
        val page = api("/marketing/prayer/page?prayerStatus=0&pageNum=1&pageSize=20").getJSONObject("data").getJSONArray("records")
        // The backend records the reminder on the first coming prayer (prayerStatus=0).
        assertEquals(1, page.getJSONObject(0).getInt("isRemind"))
    }

    @Test
    fun aPresetAmountBecomesThePrayerOrdersAmount() {
        // Gives every media source a 300 ms duration and no preparation delay, so media the screen
        // prepares can load under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PrayerSubmitAct::class.java).putExtra("id", 1)
        val submit = Robolectric.buildActivity(PrayerSubmitAct::class.java, intent).setup().get()
        submit.findViewById<EditText>(R.id.et_nickname).setText("周慧")
        // Picks preset row 2, after which the price label shows that amount.
        submit.findViewById<RecyclerView>(R.id.recyclerView).row(2, R.id.tv_content2).performClick()
        assertEquals("￥10", submit.text(R.id.tv_pay_price))
        submit.findViewById<View>(R.id.tv_pay).performClick()
        // The order is found by the name typed in. Its amount is stored as a string with two
        // decimals.
        idleUntil("the prayer order") { serverRow("prayerOrders") { it.get("toPrayer")?.asString == "周慧" } != null }
        assertEquals("10.00", serverRow("prayerOrders") { it.get("toPrayer")?.asString == "周慧" }!!.get("amount").asString)
    }

    @Test
    fun aDonationRecordOpensItsCertificateUnderTheYearsTotal() {
        // Donates score points to project 1 through the API and returns the new donation's id.
        fun donate(score: Int) = api("/marketing/charitable/donate", JSONObject().put("id", 1).put("score", score)).getJSONObject("data").getInt("id")
        donate(3)
        // Two donations: the newer one (5 points) must be the first row, while the year total
        // covers both.
        val id = donate(5)
        val deeds = Robolectric.buildActivity(DeedsHelpListAct::class.java).setup().get()
        // The total comes from the backend for the same year the screen uses, so the header
        // comparison holds whatever the current date is.
        val total = api("/marketing/charitable/donateStat?year=${deeds.getNowCurrentYear()}").getJSONObject("data").getInt("score")
        idleUntil("the tab 善行时刻") { deeds.supportFragmentManager.fragments.any { it is DeedsTimeFragment && it.view != null } }
        val page = deeds.supportFragmentManager.fragments.filterIsInstance<DeedsTimeFragment>().single().requireView() as ViewGroup
        val rows = page.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("my donations") { (rows.adapter?.itemCount ?: 0) > 0 }
        // The header's tv_score is found among tv_year's siblings, because rows also contain
        // tv_score views and a page-wide findViewById could return one of those.
        val top = page.findViewById<View>(R.id.tv_year).parent as ViewGroup
        val header = (0 until top.childCount).map { top.getChildAt(it) }.single { it.id == R.id.tv_score } as TextView
        idleUntil("the year's total") { header.text.toString() == total.toString() }
        assertEquals("5", (rows.row(0, R.id.tv_score) as TextView).text.toString())

        rows.row(0, R.id.tvEnroll).performClick()
        val cert = ShadowDialog.getLatestDialog()
        // certNum is issued by the backend for the second donation, and the dialog must show it.
        val certNum = serverRow("donations") { it.int("id") == id }!!.get("certNum").asString
        idleUntil("the certificate") { cert.findViewById<TextView>(R.id.tv_number)?.text?.toString() == certNum }
    }
}
