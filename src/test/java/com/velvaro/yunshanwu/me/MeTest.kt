/*
 * Checks the 我的 tab of HostActivity and the screens it leads to, driving their views under
 * Robolectric after starting a session for a phone. Server state is read and written directly over
 * OkHttp against TestBackend.server. post sends an authorized JSON body to an /app path and
 * returns the raw reply, and user reads /app/user/info for a phone, so assertions compare the UI
 * with the server's record. myTab builds the shell, shows tab 3 and waits for a nickname before
 * handing the host back. The console test creates and pays an order through post and markOrderPaid
 * before it builds any screen.
 */
package com.velvaro.yunshanwu.me

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.ui.user.PersonFragment
import com.velvaro.yunshanwu.ui.user.ui.EditNameAct
import com.velvaro.yunshanwu.ui.user.ui.FeedbackAct
import com.velvaro.yunshanwu.ui.user.ui.SettingAct
import com.velvaro.yunshanwu.ui.user.ui.UserInfoAct
import okhttp3.OkHttpClient
import okhttp3.Request
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.velvaro.yunshanwu.miaoli.user.fragment.UserTempleFragment
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.ui.user.ui.WorkOrderAct
import okhttp3.MediaType
import okhttp3.RequestBody
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The 我的 tab and its screens: my page, settings, profile editing and feedback (jobs I1, I8, I4, I11). */
@RunWith(RobolectricTestRunner::class)
class MeTest {

    @Test
    fun myPageShowsTheBelieversProfile() {
        val host = myTab("13800000001")
        // The 我的 tab fragment carries the tag "3". single() expects my page to be its only child
        // fragment and fails if there are none or several.
        val person = host.supportFragmentManager.findFragmentByTag("3") as PersonFragment
        val page = person.childFragmentManager.fragments.single() as UserFragment
        assertEquals(user("13800000001").getString("nickName"), page.view!!.findViewById<TextView>(R.id.tv_nickName).text.toString())
        // The ll_login_yes block being visible shows the signed-in layout rather than the
        // signed-out one.
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.ll_login_yes).visibility)
    }

    @Test
    fun drawerOpensTheSettingsWithTheMaskedPhone() {
        val host = myTab("13800000001")
        host.findViewById<View>(R.id.ll_setting).performClick()
        val settings = follow(host, SettingAct::class.java)
        // The masked number keeps the first three and last four digits and puts four asterisks in
        // between.
        assertEquals("138****0001", settings.findViewById<TextView>(R.id.tv_mobile1).text.toString())
    }

    @Test
    fun editingTheNicknameSavesItOnTheServer() {
        val phone = "13800000021"
        startSession(phone)
        // UserInfoAct is built directly; its nickname row fills only after the profile arrives,
        // hence the wait before clicking.
        val info = Robolectric.buildActivity(UserInfoAct::class.java).setup().get()
        idleUntil("the profile") { info.findViewById<TextView>(R.id.text_nickname).text.isNotEmpty() }
        info.findViewById<View>(R.id.relative_nickname).performClick()
        val edit = follow(info, EditNameAct::class.java)
        // The editor must open prefilled with the current nickname passed on from the profile
        // screen.
        assertEquals("善信0021", edit.findViewById<EditText>(R.id.edit_nickname).text.toString())

        edit.findViewById<EditText>(R.id.edit_nickname).setText("妙音")
        edit.findViewById<View>(R.id.text_save).performClick()
        // The editor finishes itself only once the save is done, so the toast and the server's
        // record are checked after that.
        idleUntil("the name saved") { edit.isFinishing }
        assertEquals(edit.getString(R.string.edit_name_success), toastText())
        assertEquals("妙音", user(phone).getString("nickName"))
    }

    @Test
    fun aOneLetterNicknameIsRefused() {
        startSession("13800000021")
        // The editor is started alone with a nick_name extra in a Bundle, so this test needs no
        // profile screen.
        val edit = Robolectric.buildActivity(EditNameAct::class.java,
            android.content.Intent().putExtras(Bundle().apply { putString("nick_name", "妙音") })).setup().get()
        // The entry is one letter followed by a space. The refusal must show tips_name and leave
        // the screen open.
        edit.findViewById<EditText>(R.id.edit_nickname).setText("a ")
        edit.findViewById<View>(R.id.text_save).performClick()
        assertEquals(edit.getString(R.string.tips_name), toastText())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun feedbackIsSentAndTheScreenCloses() {
        startSession("13800000001")
        val feedback = Robolectric.buildActivity(FeedbackAct::class.java).setup().get()
        // Submitting with an empty box must show the empty-feedback toast.
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("意见反馈不能为空", toastText())

        feedback.findViewById<EditText>(R.id.edit_content).setText("希望增加夜间模式")
        // tv_size shows the typed length against the 200 limit; the eight characters typed give
        // "8/200".
        assertEquals("8/200", feedback.findViewById<TextView>(R.id.tv_size).text.toString())
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil("the feedback sent") { feedback.isFinishing }
        assertTrue(toastText()!!.contains("提交成功"))
    }

    @Test
    fun theTempleAdminSwitchesToTheTempleConsole() {
        // A paid ritual order that awaits feedback puts a badge on the console's order row.
        val order = JSONObject(post("13800000001", "/temple/ritualOrderAdd", JSONObject().put("ritualTributeId", 3).put("qty", 1).put("unitPrice", 9))).getInt("data")
        // The order id is taken from the data field of the post reply and handed to markOrderPaid
        // as a string.
        TestBackend.server.markOrderPaid(order.toString())
        // A second phone opens the tab here; the order above was placed as the first phone.
        val host = myTab("13800000002")
        val person = host.supportFragmentManager.findFragmentByTag("3") as PersonFragment
        val page = person.childFragmentManager.fragments.filterIsInstance<UserFragment>().single()
        // ll_change opens a dialog listing roles. The 寺院管理 row is found by its title, so its
        // position in the list does not matter.
        page.view!!.findViewById<View>(R.id.ll_change).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        val at = (list.adapter as BGARecyclerViewAdapter<JSONObject>).data.indexOfFirst { it.getString("title") == "寺院管理" }
        list.row(at, R.id.ll_item).performClick()
        // tv_yes confirms the chosen role and starts the switch.
        dialog.findViewById<View>(R.id.tv_yes).performClick()

        var console: UserTempleFragment? = null
        idleUntil("the console") {
            // A console fragment may be present before its temple is known, so the wait asks for
            // one that is visible and has a nonzero templeId.
            console = person.childFragmentManager.fragments.filterIsInstance<UserTempleFragment>().firstOrNull { it.isVisible && it.templeId != 0 }
            console != null
        }
        // The page refreshes the console a second after the switch; let that answer come in too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val end = System.currentTimeMillis() + 1500
        idleUntil("the refresh") { System.currentTimeMillis() > end }
        val orders = console!!.view!!.findViewById<View>(R.id.ll_fsdd_order)
        // The order row must be visible, because a paid order that awaits feedback exists.
        assertEquals(View.VISIBLE, orders.visibility)
        orders.performClick()
        follow(host, WorkOrderAct::class.java)
    }

    /**
     * For example, the path /temple/ritualOrderAdd becomes baseUrl/app/temple/ritualOrderAdd. The
     * Authorization header carries the token tokenFor gives the phone.
     */
    private fun post(phone: String, path: String, body: JSONObject): String {
        val request = Request.Builder().url(TestBackend.server.baseUrl() + "/app" + path)
            .header("Authorization", TestBackend.server.tokenFor(phone))
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
        // execute blocks until the reply arrives, and use closes the response once its body has
        // been read.
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    /** The shell with the 我的 tab shown and its page loaded for [phone]. */
    private fun myTab(phone: String): HostActivity {
        startSession(phone)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // chooseView(3) shows the 我的 tab, the same index that is used as the fragment tag.
        host.chooseView(3)
        idleUntil("my page") {
            // The safe calls cover a view not yet in the hierarchy, and comparing with true turns
            // that null into false.
            host.findViewById<TextView>(R.id.tv_nickName)?.text?.isNotEmpty() == true
        }
        return host
    }

    /** What the server holds for [phone]'s user (/user/info). */
    private fun user(phone: String): JSONObject {
        val request = Request.Builder().url(TestBackend.server.baseUrl() + "/app/user/info")
            .header("Authorization", TestBackend.server.tokenFor(phone)).build()
        // getJSONObject throws if the reply carries no data object, so a failed lookup stops the
        // test here.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }.getJSONObject("data")
    }
}
