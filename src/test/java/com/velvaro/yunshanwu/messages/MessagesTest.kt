/*
 * Exercises the message centre and the follow lists, each test with its own phones so that counts
 * start from what that test creates. Server state is first set through api calls made as a given
 * phone. The screen is then built under Robolectric, and the test waits for rows before clicking
 * or reading them. follows reads a phone's follow list straight from the server, so each UI action
 * can be checked against the server.
 */
package com.velvaro.yunshanwu.messages

import com.velvaro.yunshanwu.texts
import com.velvaro.yunshanwu.api
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.miaoli.main.act.MessageAct
import com.velvaro.yunshanwu.miaoli.user.act.FollowAct
import com.velvaro.yunshanwu.miaoli.user.fragment.FollowFragment
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.ui.main.ui.MessageFollowAct
import com.velvaro.yunshanwu.ui.main.ui.MessageLikeAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.row
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The message centre (F1) and follows/fans (I3), with users no other test signs in. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    @Test
    fun aNewFollowerShowsInTheMessageCentre() {
        val me = "13800000021"
        startSession(me)
        // The second phone follows the first. This single new follow is what the badge below must
        // count as "1".
        api("13800000022", "/user/interest", JSONObject().put("phone", me))

        val centre = Robolectric.buildActivity(MessageAct::class.java).setup().get()
        val badge = centre.findViewById<TextView>(R.id.tv_follow_num)
        // The badge stays hidden until the unread counts arrive; becoming visible is the signal
        // that they are in.
        idleUntil("the unread counts") { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())

        centre.findViewById<View>(R.id.ll_message_follow).performClick()
        val list = follow(centre, MessageFollowAct::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the new follower") { (rows.adapter?.itemCount ?: 0) > 0 }
        // The follower's nickname is fetched as the follower, so the row check does not depend on
        // a fixed name.
        val nick = api("13800000022", "/user/info", null).getJSONObject("data").getString("nickName")
        assertTrue(texts(rows.row(0)).contains(nick))
    }

    @Test
    fun unfollowFromMyFollowsList() {
        val me = "13800000023"
        startSession(me)
        TestBackend.server.tokenFor("13800000024")
        api(me, "/user/interest", JSONObject().put("phone", "13800000024"))
        // The follow made through the api must already be on the server before the list screen is
        // opened.
        assertEquals(1, follows(me))

        // The list is opened with a type extra of 1, and the test expects exactly one
        // FollowFragment inside it.
        val act = Robolectric.buildActivity(FollowAct::class.java, android.content.Intent().putExtra("type", 1)).setup().get()
        val tab = act.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().single()
        val rows = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("my follows") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0).findViewById<View>(R.id.iv_operate).performClick()
        // Unfollowing asks for confirmation in a dialog; only tv_confirm sends the change.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The row must leave the list and the server's count must drop to 0; both are checked.
        idleUntil("the row to go") { rows.adapter!!.itemCount == 0 }
        assertEquals(0, follows(me))
    }


    @Test
    fun aLikeInTheMessageCentreOpensTheLikedPost() {
        val me = "13800000082"
        startSession(me)
        // The data field of the dynamicAdd reply is the new post's id. It is then liked as
        // likeFromType 1.
        val post = api(me, "/user/dynamicAdd", JSONObject().put("title", "放生").put("dynamicDes", "今日随缘放生")).getInt("data")
        api("13800000083", "/user/like", JSONObject().put("likeFromId", post).put("likeFromType", 1))

        val centre = Robolectric.buildActivity(MessageAct::class.java).setup().get()
        centre.findViewById<View>(R.id.ll_message_like).performClick()
        val list = follow(centre, MessageLikeAct::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the like") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0, R.id.layout_item).performClick()
        // The click may start the next screen only after further work, so the test waits until an
        // intent is queued before taking it.
        idleUntil("the post to open") { shadowOf(list).peekNextStartedActivity() != null }
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(FindDetailImageAct::class.java.name, opened.component!!.className)
        // The opened screen's id extra must equal the liked post's id.
        assertEquals(post, opened.getIntExtra("id", 0))
    }

    // ---- helpers ----

    private fun follows(phone: String) = api(phone, "/user/interestUserPage?type=0&pageNum=1&pageSize=20", null)
        .getJSONObject("data").getJSONArray("records").length()


}
