/*
 * Covers volunteering, followed temples and chants, each test under its own phone so that earlier
 * state cannot change its counts. Tests set state through api calls, build a screen with
 * Robolectric, wait for its list to fill and then click the first row. Results are checked on the
 * server through serverRow, in the started intents, or on the shared AudioPlayer.
 */
package com.velvaro.yunshanwu.more

import com.velvaro.yunshanwu.api
import com.velvaro.yunshanwu.row
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.ui.practice.ui.PlayingActivity
import com.velvaro.yunshanwu.ui.practice.ui.SoundAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerAct
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerAddAct
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerDetailAct
import com.velvaro.yunshanwu.ui.user.ui.FollowTempleAct
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Volunteering (G13), followed temples (G15) and chants (H1), with users no other test signs in. */
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest {

    @Test
    fun signUpAsAVolunteer() {
        val me = "13800000025"
        startSession(me)
        // The user's id is read first, so the join row written by the sign-up can be found by
        // userId.
        val uid = api(me, "/user/info", null).getJSONObject("data").getInt("id")
        // The list opens with an id extra of 1, which is passed on to the activity list.
        val list = Robolectric.buildActivity(VolunteerAct::class.java, Intent().putExtra("id", 1)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the temple's activities") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0).findViewById<View>(R.id.linear_all).performClick()

        val detail = follow(list, VolunteerDetailAct::class.java)
        // volTitle is filled once the activity's details have loaded, and only then is the submit
        // button used.
        idleUntil("the activity") { detail.volTitle.isNotEmpty() }
        detail.findViewById<View>(R.id.tv_submit).performClick()
        val add = follow(detail, VolunteerAddAct::class.java)
        // The first child of ll_addView is the form for the first person being signed up.
        val person = add.findViewById<LinearLayout>(R.id.ll_addView).getChildAt(0)
        person.findViewById<EditText>(R.id.et_name).setText("林静")
        person.findViewById<EditText>(R.id.et_phone).setText("13900000025")
        add.findViewById<View>(R.id.tv_submit).performClick()
        // A showing dialog marks the end of the sign-up request.
        idleUntil("the sign-up") { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The join row must carry the activity id from the detail screen's intent and the typed
        // name as its first user.
        val join = serverRow("actJoins") { it.get("userId").asInt == uid }!!
        assertEquals(detail.intent.getIntExtra("id", 0), join.get("activityId").asInt)
        assertEquals("林静", join.getAsJsonArray("users")[0].asJsonObject.get("userName").asString)
    }

    @Test
    fun openAFollowedTemple() {
        val me = "13800000026"
        startSession(me)
        // Temple 1 is followed through the api before the list is built, so it is the only row.
        api(me, "/temple/interest", JSONObject().put("id", 1))
        val act = Robolectric.buildActivity(FollowTempleAct::class.java).setup().get()
        val rows = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the followed temples") { (rows.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, rows.adapter!!.itemCount)
        rows.row(0).findViewById<View>(R.id.linear_all).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(TempleDetailAct::class.java.name, next.component!!.className)
        // The row opens TempleDetailAct with the followed temple's id, 1.
        assertEquals(1, next.getIntExtra("id", 0))
    }

    @Test
    fun playAChant() {
        // Gives every media source a 300 ms duration and no preparation delay, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        startSession("13800000027")
        val act = Robolectric.buildActivity(SoundAct::class.java).setup().get()
        val rows = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the chants") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0).findViewById<View>(R.id.linear_all).performClick()

        assertEquals(PlayingActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        val player = AudioPlayer.get()
        // Tapping a row loads the whole list into the player, and playPosition 0 matches the first
        // row that was tapped.
        assertEquals(rows.adapter!!.itemCount, player.musicList.size)
        assertEquals(0, player.playPosition)
        // Playback starts only after preparation, so isPlaying is awaited instead of asserted at
        // once.
        idleUntil("the chant to play") { player.isPlaying() }
    }

    // ---- helpers ----


}
