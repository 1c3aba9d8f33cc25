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
        val person = host.supportFragmentManager.findFragmentByTag("3") as PersonFragment
        val page = person.childFragmentManager.fragments.single() as UserFragment
        assertEquals(user("13800000001").getString("nickName"), page.view!!.findViewById<TextView>(R.id.tv_nickName).text.toString())
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.ll_login_yes).visibility)
    }

    @Test
    fun drawerOpensTheSettingsWithTheMaskedPhone() {
        val host = myTab("13800000001")
        host.findViewById<View>(R.id.ll_setting).performClick()
        val settings = follow(host, SettingAct::class.java)
        assertEquals("138****0001", settings.findViewById<TextView>(R.id.tv_mobile1).text.toString())
    }

    @Test
    fun editingTheNicknameSavesItOnTheServer() {
        val phone = "13800000021"
        startSession(phone)
        val info = Robolectric.buildActivity(UserInfoAct::class.java).setup().get()
        idleUntil("the profile") { info.findViewById<TextView>(R.id.text_nickname).text.isNotEmpty() }
        info.findViewById<View>(R.id.relative_nickname).performClick()
        val edit = follow(info, EditNameAct::class.java)
        assertEquals("善信0021", edit.findViewById<EditText>(R.id.edit_nickname).text.toString())

        edit.findViewById<EditText>(R.id.edit_nickname).setText("妙音")
        edit.findViewById<View>(R.id.text_save).performClick()
        idleUntil("the name saved") { edit.isFinishing }
        assertEquals(edit.getString(R.string.edit_name_success), toastText())
        assertEquals("妙音", user(phone).getString("nickName"))
    }

    @Test
    fun aOneLetterNicknameIsRefused() {
        startSession("13800000021")
        val edit = Robolectric.buildActivity(EditNameAct::class.java,
            android.content.Intent().putExtras(Bundle().apply { putString("nick_name", "妙音") })).setup().get()
        edit.findViewById<EditText>(R.id.edit_nickname).setText("a ")
        edit.findViewById<View>(R.id.text_save).performClick()
        assertEquals(edit.getString(R.string.tips_name), toastText())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun feedbackIsSentAndTheScreenCloses() {
        startSession("13800000001")
        val feedback = Robolectric.buildActivity(FeedbackAct::class.java).setup().get()
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("意见反馈不能为空", toastText())

        feedback.findViewById<EditText>(R.id.edit_content).setText("希望增加夜间模式")
        assertEquals("8/200", feedback.findViewById<TextView>(R.id.tv_size).text.toString())
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil("the feedback sent") { feedback.isFinishing }
        assertTrue(toastText()!!.contains("提交成功"))
    }

    /** The shell with the 我的 tab shown and its page loaded for [phone]. */
    private fun myTab(phone: String): HostActivity {
        startSession(phone)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.chooseView(3)
        idleUntil("my page") {
            host.findViewById<TextView>(R.id.tv_nickName)?.text?.isNotEmpty() == true
        }
        return host
    }

    /** What the server holds for [phone]'s user (/user/info). */
    private fun user(phone: String): JSONObject {
        val request = Request.Builder().url(TestBackend.server.baseUrl() + "/app/user/info")
            .header("Authorization", TestBackend.server.tokenFor(phone)).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }.getJSONObject("data")
    }
}
