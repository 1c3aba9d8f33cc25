package com.velvaro.yunshanwu.community

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.db.OperationFind
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindSearchAct
import com.velvaro.yunshanwu.ui.find.ui.FindSearchListAct
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.follow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer

/** Community (jobs D) and publishing (jobs E) through the app's own screens, signed in as the believer. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    @Test
    fun openAnImagePostShowsItWithItsComments() {
        signIn()
        val post = openPost(1)
        assertEquals("今日抄经", post.findViewById<TextView>(R.id.tv_title_dynamic).text.toString())
        assertEquals("今日抄写心经一遍，心中宁静。", post.findViewById<TextView>(R.id.tv_content).text.toString())
        val comments = post.findViewById<RecyclerView>(R.id.recyclerComment)
        idleUntil("the comments") { (comments.adapter?.itemCount ?: 0) > 0 }
        val rows = comments.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>
        assertTrue((0 until rows.itemCount).any { (rows.getItem(it) as JSONObject).getString("content") == "随喜赞叹！" })
    }

    @Test
    fun likeAPostCountsTheLikeOnTheServer() {
        signIn()
        val post = openPost(4)
        val likes = post.findViewById<TextView>(R.id.tv_zan)
        val before = likes.text.toString().toInt()
        post.findViewById<android.view.View>(R.id.linear_zan).performClick()
        idleUntil("the like") { likes.text.toString() == "${before + 1}" }
        assertNotNull(serverRow("likes") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == 4 })
    }

    @Test
    fun followTheAuthorOfAPost() {
        signIn()
        val post = openPost(4)
        val follow = post.findViewById<TextView>(R.id.tv_follow)
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        idleUntil("the follow") { follow.text.toString() == "已关注" }
        assertEquals("关注成功", toastText())
        assertNotNull(serverRow("follows") { it.int("userId") == 1 && it.int("type") == 0 && it.int("fromId") == 5 })
    }

    @Test
    fun commentOnAPostThroughTheCommentSheet() {
        signIn()
        val post = openPost(4)
        val count = post.findViewById<TextView>(R.id.tv_comment_num)
        val before = count.text.toString().toInt()
        post.findViewById<android.view.View>(R.id.linear_comment).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<EditText>(R.id.et_content).setText("愿一切众生平安")
        sheet.findViewById<TextView>(R.id.tv_send).performClick()
        idleUntil("the comment") { toastText() == "评论成功" }
        assertEquals("${before + 1}", count.text.toString())
        assertNotNull(serverRow("comments") { it.int("userId") == 1 && it.int("fromId") == 4 && it.str("comment") == "愿一切众生平安" })
    }

    @Test
    fun readAQuestionWithItsAnswers() {
        signIn()
        val question = Robolectric.buildActivity(TiwenDetailAct::class.java, Intent().putExtra("id", 1)).setup().get()
        val title = question.findViewById<TextView>(R.id.tv_tiwen_title)
        idleUntil("the question") { title.text.toString() == "初学者应该先读哪部经？" }
        assertEquals("2人已回答", question.findViewById<TextView>(R.id.tv_answer_num).text.toString())
        val answers = question.findViewById<RecyclerView>(R.id.recyclerAnswer)
        idleUntil("the answers") { answers.adapter?.itemCount == 2 }
    }

    @Test
    fun askAQuestionAndLandOnTheQuestionFeed() {
        signIn()
        val add = Robolectric.buildActivity(AddFindAct::class.java, Intent().putExtra("position", 1)).setup().get()
        add.findViewById<EditText>(R.id.et_title).setText("打坐时腿麻怎么办？")
        add.findViewById<EditText>(R.id.et_content).setText("每次坐二十分钟就麻了。")
        add.findViewById<TextView>(R.id.tv_send).performClick()
        idleUntil("the question posted") { shadowOf(add).peekNextStartedActivity() != null }
        assertEquals("提交成功", toastText())
        val next = shadowOf(add).nextStartedActivity
        assertEquals(HostActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("position", -1))
        assertNotNull(serverRow("questions") { it.int("userId") == 1 && it.str("des") == "打坐时腿麻怎么办？" })
    }

    @Test
    fun aQuestionNeedsATitle() {
        signIn()
        val add = Robolectric.buildActivity(AddFindAct::class.java, Intent().putExtra("position", 1)).setup().get()
        add.findViewById<EditText>(R.id.et_content).setText("没有标题的问题")
        add.findViewById<TextView>(R.id.tv_send).performClick()
        assertEquals("标题不能为空", toastText())
        assertTrue(add.findViewById<TextView>(R.id.tv_send).isEnabled)
    }

    @Test
    fun searchKeepsTheKeywordInHistoryAndListsMatchingPosts() {
        signIn()
        val search = Robolectric.buildActivity(FindSearchAct::class.java).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("心经")
        search.findViewById<TextView>(R.id.tv_search).performClick()
        assertTrue(OperationFind().dataQuery(search).contains("心经"))
        val results = follow(search, FindSearchListAct::class.java)
        val list = results.findViewById<RecyclerView>(R.id.recycler_recommend)
        idleUntil("the matching posts") { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun emptySearchIsRefused() {
        signIn()
        val search = Robolectric.buildActivity(FindSearchAct::class.java).setup().get()
        search.findViewById<TextView>(R.id.tv_search).performClick()
        assertEquals("请输入搜索内容", toastText())
        assertEquals(null, shadowOf(search).peekNextStartedActivity())
    }

    // ---- helpers ----

    /** Signs 13800000001 in and loads /user/info into Apps, as the main shell does after sign-in. */
    private fun signIn() {
        startSession("13800000001")
        val token = SPUtils.get(Configs.TOKEN, "") as String
        val body = OkHttpClient().newCall(Request.Builder().url(HttpUrls.USER_INDEX_URL).header("Authorization", token).build())
            .execute().use { it.body()!!.string() }
        Apps.setUserInfo(JSONObject(body).getJSONObject("data"))
    }

    private fun openPost(id: Int): FindDetailImageAct {
        val post = Robolectric.buildActivity(FindDetailImageAct::class.java, Intent().putExtra("id", id)).setup().get()
        idleUntil("post $id") { post.findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
        return post
    }
    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
