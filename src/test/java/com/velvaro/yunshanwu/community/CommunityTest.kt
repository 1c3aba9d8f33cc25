/*
 * Drives the community and publishing screens while signed in through signIn. It covers reading,
 * liking, following, commenting on and reporting posts, questions and users, as well as search,
 * the Find tab's feeds, topic feeds and the video page. Most tests seed data with api as some
 * phone, act on the screens, wait with idleUntil and confirm the effect with serverRow. Its
 * predicates read fields through int and str, which turn null into 0 or empty. The helpers
 * openPost, answerCommentSheet, feed and sendReport wait for each screen's first load, so callers
 * can act at once.
 */
package com.velvaro.yunshanwu.community

import com.velvaro.yunshanwu.signIn
import com.velvaro.yunshanwu.api
import android.content.Intent
import android.view.View
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.db.OperationFind
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindSearchAct
import com.velvaro.yunshanwu.ui.find.ui.FindSearchListAct
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.utils.dialog.CommentBottomSheetDialog
import com.velvaro.yunshanwu.ui.find.ui.ReportAct
import com.velvaro.yunshanwu.ui.find.ui.TalkListAct
import com.velvaro.yunshanwu.ui.find.FindFragment
import com.velvaro.yunshanwu.ui.find.fragment.FollowUserFragment
import com.velvaro.yunshanwu.ui.find.fragment.RecommendFragment
import com.velvaro.yunshanwu.ui.find.fragment.TiwenFragment
import com.velvaro.yunshanwu.ui.find.fragment.TalkListFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.miaoli.main.act.ReportUserAct
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.texts
import androidx.fragment.app.Fragment
import com.velvaro.yunshanwu.follow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Community (jobs D) and publishing (jobs E) through the app's own screens, signed in as the believer. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    @Test
    fun openAnImagePostShowsItWithItsComments() {
        // signIn also loads the user's info into Apps before any screen opens.
        signIn()
        val post = openPost(1)
        assertEquals("今日抄经", post.findViewById<TextView>(R.id.tv_title_dynamic).text.toString())
        assertEquals("今日抄写心经一遍，心中宁静。", post.findViewById<TextView>(R.id.tv_content).text.toString())
        val comments = post.findViewById<RecyclerView>(R.id.recyclerComment)
        idleUntil("the comments") { (comments.adapter?.itemCount ?: 0) > 0 }
        // The adapter holds raw JSONObject items, so the comment text is read from the data rather
        // than from row views.
        val rows = comments.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>
        assertTrue((0 until rows.itemCount).any { (rows.getItem(it) as JSONObject).getString("content") == "随喜赞叹！" })
    }

    @Test
    fun aTextPostThatStartsWithItsTopicOpens() {
        signIn()
        // A text post whose description starts with its own topic tag. The answer's data is the
        // new post's id.
        val id = api("13800000001", "/user/dynamicAdd", JSONObject().put("title", "坐禅").put("dynamicDes", "禅修心得 #禅修心得")).getInt("data")
        val post = openPost(id)
        // The scroll container turning visible marks the post as shown.
        idleUntil("the post shown") { post.findViewById<View>(R.id.scroll).visibility == View.VISIBLE }
        // The content is shown unchanged, tag included.
        assertEquals("禅修心得 #禅修心得", post.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun likeAPostCountsTheLikeOnTheServer() {
        signIn()
        val post = openPost(4)
        val likes = post.findViewById<TextView>(R.id.tv_zan)
        // The count is taken from the screen, so the check is relative rather than a fixed number.
        val before = likes.text.toString().toInt()
        post.findViewById<android.view.View>(R.id.linear_zan).performClick()
        idleUntil("the like") { likes.text.toString() == "${before + 1}" }
        // The like is stored for user 1 with type 1 and fromId 4, the post just liked.
        assertNotNull(serverRow("likes") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == 4 })
    }

    @Test
    fun followTheAuthorOfAPost() {
        signIn()
        val post = openPost(4)
        val follow = post.findViewById<TextView>(R.id.tv_follow)
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        // The button text changes only once the follow is answered.
        idleUntil("the follow") { follow.text.toString() == "已关注" }
        assertEquals("关注成功", toastText())
        // The follow is stored for user 1 with type 0 and fromId 5.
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
        // The count is read only after the toast, by which time it has been raised by one.
        assertEquals("${before + 1}", count.text.toString())
        assertNotNull(serverRow("comments") { it.int("userId") == 1 && it.int("fromId") == 4 && it.str("comment") == "愿一切众生平安" })
    }

    @Test
    fun readAQuestionWithItsAnswers() {
        signIn()
        // Opened directly with id 1 instead of through a feed.
        val question = Robolectric.buildActivity(TiwenDetailAct::class.java, Intent().putExtra("id", 1)).setup().get()
        val title = question.findViewById<TextView>(R.id.tv_tiwen_title)
        idleUntil("the question") { title.text.toString() == "初学者应该先读哪部经？" }
        assertEquals("2人已回答", question.findViewById<TextView>(R.id.tv_answer_num).text.toString())
        val answers = question.findViewById<RecyclerView>(R.id.recyclerAnswer)
        // Exactly two answers, matching the count label checked above.
        idleUntil("the answers") { answers.adapter?.itemCount == 2 }
    }

    @Test
    fun askAQuestionAndLandOnTheQuestionFeed() {
        signIn()
        // With position 1 the send creates a question row on the backend, as the last check shows.
        val add = Robolectric.buildActivity(AddFindAct::class.java, Intent().putExtra("position", 1)).setup().get()
        add.findViewById<EditText>(R.id.et_title).setText("打坐时腿麻怎么办？")
        add.findViewById<EditText>(R.id.et_content).setText("每次坐二十分钟就麻了。")
        add.findViewById<TextView>(R.id.tv_send).performClick()
        idleUntil("the question posted") { shadowOf(add).peekNextStartedActivity() != null }
        assertEquals("提交成功", toastText())
        val next = shadowOf(add).nextStartedActivity
        assertEquals(HostActivity::class.java.name, next.component!!.className)
        // The shell is started again with the same position 1.
        assertEquals(1, next.getIntExtra("position", -1))
        // The typed title is stored in the question's des field.
        assertNotNull(serverRow("questions") { it.int("userId") == 1 && it.str("des") == "打坐时腿麻怎么办？" })
    }

    @Test
    fun aQuestionNeedsATitle() {
        signIn()
        val add = Robolectric.buildActivity(AddFindAct::class.java, Intent().putExtra("position", 1)).setup().get()
        add.findViewById<EditText>(R.id.et_content).setText("没有标题的问题")
        add.findViewById<TextView>(R.id.tv_send).performClick()
        // Checked without waiting: the empty title is refused before any request.
        assertEquals("标题不能为空", toastText())
        // The refused send leaves the button enabled.
        assertTrue(add.findViewById<TextView>(R.id.tv_send).isEnabled)
    }

    @Test
    fun searchKeepsTheKeywordInHistoryAndListsMatchingPosts() {
        signIn()
        val search = Robolectric.buildActivity(FindSearchAct::class.java).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("心经")
        search.findViewById<TextView>(R.id.tv_search).performClick()
        // The keyword is already in the local search history when the click returns.
        assertTrue(OperationFind().dataQuery(search).contains("心经"))
        val results = follow(search, FindSearchListAct::class.java)
        val list = results.findViewById<RecyclerView>(R.id.recycler_recommend)
        idleUntil("the matching posts") { (list.adapter?.itemCount ?: 0) > 0 }
        list.row(0, R.id.ll_item1).performClick()
        val post = shadowOf(results).nextStartedActivity
        assertTrue(post.component!!.className in listOf(FindDetailImageAct::class.java.name, FindDetailVideoAct::class.java.name))
        // The opened post's id extra equals the id of the first item in the adapter.
        assertEquals((list.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>).getItem(0).let { (it as JSONObject).getInt("id") }, post.getIntExtra("id", 0))
    }

    @Test
    fun emptySearchIsRefused() {
        signIn()
        val search = Robolectric.buildActivity(FindSearchAct::class.java).setup().get()
        search.findViewById<TextView>(R.id.tv_search).performClick()
        assertEquals("请输入搜索内容", toastText())
        // No results screen was started.
        assertEquals(null, shadowOf(search).peekNextStartedActivity())
    }


    @Test
    fun theFeedsOfTheFindTabOpenTheirPostsAndLikeFromTheList() {
        signIn()
        // position 1 opens the shell on its Find tab, whose FindFragment is looked up next.
        val host = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("position", 1)).setup().get()
        val find = host.supportFragmentManager.fragments.filterIsInstance<FindFragment>().single()

        host.findViewById<android.view.View>(R.id.relative_recommend).performClick()
        val recommend = feed<RecommendFragment>(find, R.id.recycler_recommend)
        recommend.row(0, R.id.ll_item1).performClick()
        assertTrue(shadowOf(host).nextStartedActivity.component!!.className in listOf(FindDetailImageAct::class.java.name, FindDetailVideoAct::class.java.name))
        val rows = recommend.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>
        // Picks the first post not yet liked (zan_status 0), so the like asserted below is a new
        // one.
        val unliked = (0 until rows.itemCount).first { (rows.getItem(it) as JSONObject).getInt("zan_status") == 0 }
        val id = (rows.getItem(unliked) as JSONObject).getInt("id")
        recommend.row(unliked, R.id.ll_zan).performClick()
        idleUntil("the like") { serverRow("likes") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == id } != null }

        host.findViewById<android.view.View>(R.id.relative_follow).performClick()
        val followed = feed<FollowUserFragment>(find, R.id.recycler_recommend)
        followed.row(0, R.id.ll_item1).performClick()
        val post = shadowOf(host).nextStartedActivity
        assertTrue(post.component!!.className in listOf(FindDetailImageAct::class.java.name, FindDetailVideoAct::class.java.name))
        assertEquals((followed.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>).getItem(0).let { (it as JSONObject).getInt("id") }, post.getIntExtra("id", 0))

        host.findViewById<android.view.View>(R.id.relative_doubts).performClick()
        // The questions fragment exists only after its tab is chosen, so the test waits for its
        // view.
        idleUntil("the questions tab") { find.childFragmentManager.fragments.filterIsInstance<TiwenFragment>().singleOrNull()?.view != null }
        val tiwen = find.childFragmentManager.fragments.filterIsInstance<TiwenFragment>().single().requireView()
        // The questions page has two lists; the test waits for whichever one is visible and has
        // rows.
        idleUntil("the questions") { listOf(R.id.recycler_recommend, R.id.recycler_recommend1).any { tiwen.findViewById<RecyclerView>(it).let { l -> l.visibility == android.view.View.VISIBLE && (l.adapter?.itemCount ?: 0) > 0 } } }
        val questions = listOf(R.id.recycler_recommend, R.id.recycler_recommend1).map { tiwen.findViewById<RecyclerView>(it) }
            .first { it.visibility == android.view.View.VISIBLE && (it.adapter?.itemCount ?: 0) > 0 }
        questions.row(0, R.id.ll_talk).performClick()
        assertEquals(TiwenDetailAct::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTopicFeedOpensItsPosts() {
        signIn()
        val topic = Robolectric.buildActivity(TalkListAct::class.java,
            Intent().putExtra("id", 4).putExtra("title", "禅修心得").putExtra("useNum", "2")).setup().get()
        // The visible TalkListFragment is the tab shown first.
        val tab = topic.supportFragmentManager.fragments.filterIsInstance<TalkListFragment>().first { it.isVisible }
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recycler_recommend)
        idleUntil("the topic's posts") { (list.adapter?.itemCount ?: 0) > 0 }
        list.row(0, R.id.ll_item1).performClick()
        val post = shadowOf(topic).nextStartedActivity
        assertEquals(FindDetailImageAct::class.java.name, post.component!!.className)
        // In the backend's data, posts 3 and 6 belong to topic 4, and either may come first.
        assertTrue(post.getIntExtra("id", 0) in listOf(3, 6))
    }

    @Test
    fun aVideoPostIsLikedItsAuthorFollowedAndCommented() {
        signIn()
        val author = "13800000081"
        // A video post by another phone, so the signed-in user has an author to follow.
        val id = api(author, "/user/dynamicAdd", JSONObject().put("title", "#经行").put("dynamicDes", "经行一刻钟")
            .put("dynamicVod", "vod/walk.mp4").put("dynamicVodParam", "{\"img\":\"img/dyn/4-1.png\",\"videoW\":720,\"videoH\":1280}")).getInt("data")
        val authorId = serverRow("users") { it.str("phone") == author }!!.int("id")
        // The controller is kept so the screen can be recreated at the end.
        val shown = Robolectric.buildActivity(FindDetailVideoAct::class.java, Intent().putExtra("id", id).putExtra("type", -1)).setup()
        val video = shown.get()
        val pages = video.findViewById<RecyclerView>(R.id.recy)
        idleUntil("the video page") { (pages.adapter?.itemCount ?: 0) > 0 }
        // Reading videoView fails until the player is set up; runCatching turns that into a
        // condition to poll.
        idleUntil("the player") { runCatching { video.videoView }.isSuccess }

        pages.row(0, R.id.ll_video_like).performClick()
        idleUntil("the like") { serverRow("likes") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == id } != null }

        pages.row(0, R.id.tv_follow_user).performClick()
        idleUntil("the follow") { serverRow("follows") { it.int("userId") == 1 && it.int("type") == 0 && it.int("fromId") == authorId } != null }

        pages.row(0, R.id.ll_commend_send).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_content).setText("随喜")
        sheet.findViewById<TextView>(R.id.tv_send).performClick()
        idleUntil("the comment") { toastText() == "评论成功" }
        // fromType 1 with fromId id ties the comment to this video post.
        assertNotNull(serverRow("comments") { it.int("userId") == 1 && it.int("fromType") == 1 && it.int("fromId") == id && it.str("comment") == "随喜" })

        // the comment sheet open, the screen turns: the sheet the system restores closes
        pages.row(0, R.id.ll_video_comment).performClick()
        // The comment sheet is a fragment, so its presence is checked in the fragment manager.
        idleUntil("the comment sheet") { video.supportFragmentManager.fragments.any { it is CommentBottomSheetDialog } }
        shown.recreate()
        // Reads shown.get() because recreate replaces the activity instance.
        idleUntil("the turned screen") { shown.get().supportFragmentManager.fragments.none { it is CommentBottomSheetDialog } }
    }

    @Test
    fun reportAPostWithAChosenType() {
        signIn()
        val post = openPost(4)
        // The share icon's dialog carries the report entry.
        post.findViewById<android.view.View>(R.id.iv_share_dynamic).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ll_share_report).performClick()
        val report = follow(post, ReportAct::class.java)
        sendReport(report)
        // tipoffFromType 1 with fromId 4 is a report of post 4. tipoffType 2 is how the type
        // picked at row 1 in sendReport is stored.
        idleUntil("the report") { serverRow("tipoffs") { it.int("userId") == 1 && it.int("tipoffFromType") == 1 && it.int("tipoffFromId") == 4 && it.int("tipoffType") == 2 } != null }
    }

    @Test
    fun reportAUserWithAChosenType() {
        signIn()
        // Opens the home page of user 5.
        val home = Robolectric.buildActivity(UserHomeAct::class.java, Intent().putExtra("uid", 5)).setup().get()
        idleUntil("the user's page") { home.findViewById<TextView>(R.id.tv_nickName).text.toString() == "静心" }
        home.findViewById<android.view.View>(R.id.iv_share).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ll_share_report).performClick()
        val report = follow(home, ReportUserAct::class.java)
        sendReport(report)
        // User reports are matched by the reported user's phone, with tipoffFromType 2.
        idleUntil("the report") { serverRow("tipoffs") { it.int("userId") == 1 && it.int("tipoffFromType") == 2 && it.str("phone") == "13800000005" && it.int("tipoffType") == 2 } != null }
    }

    @Test
    fun likeACommentInTheAnswersCommentSheet() {
        signIn()
        val comments = answerCommentSheet()
        comments.row(0, R.id.ll_comment_like).performClick()
        idleUntil("the comment like") { toastText() == "已点赞" }
        // Type 4 with fromId 3 is a like on comment 3, the first row of the sheet.
        assertNotNull(serverRow("likes") { it.int("userId") == 1 && it.int("type") == 4 && it.int("fromId") == 3 })
    }

    @Test
    fun replyToACommentInTheAnswersCommentSheet() {
        signIn()
        // Seeds a reply by another user under comment 3 on answer 1 (fromType 2), so the first
        // comment has a child reply to answer.
        api("13800000002", "/user/commentAdd", JSONObject().put("userCommentFromId", 1).put("userCommentFromType", 2).put("commentId", 3).put("comment", "善哉"))
        val comments = answerCommentSheet()
        fun reply(tap: android.view.View, text: String) {
            tap.performClick()
            val send = ShadowDialog.getLatestDialog()
            send.findViewById<EditText>(R.id.et_content).setText(text)
            send.findViewById<TextView>(R.id.tv_send).performClick()
        }
        reply(comments.row(0, R.id.ll_all), "同感")
        idleUntil("the reply in the sheet") { "同感" in texts(comments.row(0)) }
        // The reply is stored under parentId 3.
        assertNotNull(serverRow("comments") { it.int("userId") == 1 && it.int("parentId") == 3 && it.str("comment") == "同感" })

        val replies = comments.row(0).findViewById<RecyclerView>(R.id.rv_childList)
        // Finds the seeded reply in the nested list by its text, because its position among the
        // child replies is not fixed.
        reply(replies.row((0 until replies.adapter!!.itemCount).first { "善哉" in texts(replies.row(it)) }, R.id.ll_all), "随喜")
        idleUntil("the reply to a reply in the sheet") { "回复 明觉法师 随喜" in texts(comments.row(0)) }
        // replyUserId 2 is the author of the seeded reply.
        assertNotNull(serverRow("comments") { it.int("parentId") == 3 && it.str("comment") == "随喜" && it.int("replyUserId") == 2 })
    }

    @Test
    fun theVideoPageOfAFeedTileGoesBackSharesDeletesAndListsItsComments() {
        signIn()
        // A video post by the signed-in user, so its share dialog offers deletion later.
        val id = api("13800000001", "/user/dynamicAdd", JSONObject().put("title", "绕佛").put("dynamicDes", "绕佛三匝")
            .put("dynamicVod", "vod/walk.mp4").put("dynamicVodParam", "{\"img\":\"img/dyn/4-1.png\",\"videoW\":720,\"videoH\":1280}")).getInt("data")
        // Seeds a comment so the comment sheet has a row to check.
        api("13800000001", "/user/commentAdd", JSONObject().put("userCommentFromId", id).put("userCommentFromType", 1).put("comment", "回向众生"))
        val host = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("position", 1)).setup().get()
        host.findViewById<android.view.View>(R.id.relative_recommend).performClick()
        val recommend = feed<RecommendFragment>(host.supportFragmentManager.fragments.filterIsInstance<FindFragment>().single(), R.id.recycler_recommend)
        // Finds the tile by post id, because the feed order is the backend's.
        val tile = (0 until recommend.adapter!!.itemCount).first { ((recommend.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>).getItem(it) as JSONObject).getInt("id") == id }
        // Each call starts and waits for a fresh video screen from the same tile.
        fun open(): RecyclerView {
            recommend.row(tile, R.id.ll_item1).performClick()
            val video = follow(host, FindDetailVideoAct::class.java)
            idleUntil("the player") { runCatching { video.videoView }.isSuccess }
            return video.findViewById(R.id.recy)
        }

        var pages = open()
        pages.row(0, R.id.ll_video_comment).performClick()
        // Polls the latest dialog itself, which is null or has no list until the sheet is shown.
        idleUntil("the comment list") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler_comment)?.let { (it.adapter?.itemCount ?: 0) > 0 && "回向众生" in texts(it.row(0)) } == true }
        // Installs a package with a signature in the shadow package manager before the share is
        // tried.
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })
        pages.row(0, R.id.ll_share).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ll_share_wx).performClick()
        // The share is recorded on the backend for this post and user.
        idleUntil("the share") { serverRow("shares") { it.int("userId") == 1 && it.int("shareFromId") == id } != null }
        pages.row(0, R.id.ll_back).performClick()
        // The back control finishes the video screen.
        assertTrue((pages.context as FindDetailVideoAct).isFinishing)

        // A fresh screen, since the previous one has finished.
        pages = open()
        pages.row(0, R.id.ll_share).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ll_dynamic_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_confirm).performClick()
        // Waits until the backend no longer has the post's row.
        idleUntil("the post deleted") { serverRow("dynamics") { it.int("id") == id } == null }
    }

    // ---- helpers ----


    private fun openPost(id: Int): FindDetailImageAct {
        val post = Robolectric.buildActivity(FindDetailImageAct::class.java, Intent().putExtra("id", id)).setup().get()
        // A non-empty nickname marks the post's data as loaded.
        idleUntil("post $id") { post.findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
        return post
    }

    /** The comment sheet of question 1's first answer, opened from its 展开 link, once it lists comments. */
    private fun answerCommentSheet(): RecyclerView {
        val question = Robolectric.buildActivity(TiwenDetailAct::class.java, Intent().putExtra("id", 1)).setup().get()
        val answers = question.findViewById<RecyclerView>(R.id.recyclerAnswer)
        idleUntil("the answers") { answers.adapter?.itemCount == 2 }
        val rows = answers.adapter as cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter<*>
        // Answer 1 is located by id, because the answers' order is not assumed.
        val first = (0 until rows.itemCount).first { (rows.getItem(it) as JSONObject).getInt("id") == 1 }
        answers.row(first, R.id.tv_more_comment).performClick()
        val comments = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_recommend)
        idleUntil("the answer's comments") { (comments.adapter?.itemCount ?: 0) > 0 }
        return comments
    }

    /** The list [id] of the Find tab's feed [F] once it shows rows. */
    private inline fun <reified F : Fragment> feed(find: FindFragment, id: Int): RecyclerView {
        // A lambda re-evaluated on each poll, because the fragment and its view may not exist yet.
        val list = { find.childFragmentManager.fragments.filterIsInstance<F>().singleOrNull()?.view?.findViewById<RecyclerView>(id) }
        idleUntil("the feed ${F::class.java.simpleName}") { (list()?.adapter?.itemCount ?: 0) > 0 }
        // Non-null here, because the wait above only ends once the list has rows.
        return list()!!
    }

    /** Chooses the second report type, describes it and submits. */
    private fun sendReport(report: android.app.Activity) {
        val types = report.findViewById<RecyclerView>(R.id.recyclerView)
        // Needs more than one type, because row 1 is chosen next.
        idleUntil("the report types") { (types.adapter?.itemCount ?: 0) > 1 }
        types.row(1, R.id.tv_policy).performClick()
        report.findViewById<EditText>(R.id.et_content).setText("内容不实")
        report.findViewById<TextView>(R.id.tv_submit).performClick()
    }

    /**
     * Missing or JSON-null fields read as empty, so predicates can compare strings without null
     * checks.
     */
    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
