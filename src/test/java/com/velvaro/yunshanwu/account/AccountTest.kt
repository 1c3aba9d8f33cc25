/*
 * Exercises account flows against the test backend: SMS-code sign-in with a wrong and then the
 * right code, the agreement check, log-out confirmed and cancelled, account deletion, and changing
 * the bound phone through old-number and new-number checks. Each test starts its session through
 * startSession, and the settings-based tests go through signedInSettings. Results are checked on
 * screen and also by calling the backend directly with a private OkHttpClient. There, userInfo
 * answers code 200 for a live token and 401 once the session has ended.
 */
package com.velvaro.yunshanwu.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tencent.imsdk.v2.V2TIMManager
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.login.LoginCodeActivity
import com.velvaro.yunshanwu.ui.user.ui.SettingAct
import com.velvaro.yunshanwu.ui.user.ui.UserMobileAct
import com.velvaro.yunshanwu.ui.user.ui.UserMobileNewAct
import com.velvaro.yunshanwu.ui.user.ui.UserMobileOldAct
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Sign-in with an SMS code, change the bound phone, log out and delete the account (jobs A5, A7, A8, A9). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun smsCodeSignsInAndOpensTheShell() {
        // No phone: a consented but signed-out session.
        startSession()
        val login = Robolectric.buildActivity(LoginCodeActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        login.findViewById<View>(R.id.tv_get_code).performClick()
        // After a successful send the code button is no longer clickable, as the next line checks.
        idleUntil("the code sent") { toastText() == "发送成功" }
        assertEquals(false, login.findViewById<View>(R.id.tv_get_code).isClickable)

        // Ticks the agreement box; signInNeedsTheAgreementTicked shows that sign-in is refused
        // without it.
        login.findViewById<View>(R.id.checkbox).performClick()
        login.findViewById<EditText>(R.id.et_code).setText("000000")
        login.findViewById<View>(R.id.bt_next).performClick()
        // The wrong code must both be refused by toast and leave the button enabled, so the retry
        // below can click it.
        idleUntil("the wrong code refused, sign-in offered again") {
            toastText() == "验证码错误或已失效" && login.findViewById<View>(R.id.bt_next).isEnabled
        }
        // lastSmsCode returns the code the backend issued for this number, so the test needs no
        // fixed code.
        login.findViewById<EditText>(R.id.et_code).setText(TestBackend.server.lastSmsCode("13800000001"))
        login.findViewById<View>(R.id.bt_next).performClick()
        idleUntil("the main shell") { shadowOf(login).peekNextStartedActivity() != null }

        follow(login, HostActivity::class.java)
        // The token the screen stored is accepted by the backend.
        assertEquals(200, userInfo(SPUtils.get(Configs.TOKEN, "") as String).getInt("code"))
    }

    @Test
    fun signInNeedsTheAgreementTicked() {
        startSession()
        val login = Robolectric.buildActivity(LoginCodeActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        login.findViewById<EditText>(R.id.et_code).setText("123456")
        // Refused before any request: the toast is checked right after the click with no waiting,
        // and no screen has been started.
        login.findViewById<View>(R.id.bt_next).performClick()
        assertEquals(login.getString(R.string.tips_xie), toastText())
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun logOutEndsTheSessionAndOffersSignIn() {
        val settings = signedInSettings("13800000011")
        val token = SPUtils.get(Configs.TOKEN, "") as String
        settings.findViewById<View>(R.id.ll_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the sign-in screen") { shadowOf(settings).peekNextStartedActivity() != null }

        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // After log-out the stored token is empty, the old token gets 401 from the backend, and
        // the IM SDK has no signed-in user.
        assertEquals("", SPUtils.get(Configs.TOKEN, ""))
        assertEquals(401, userInfo(token).getInt("code"))
        assertNull(V2TIMManager.getInstance().loginUser)
    }

    @Test
    fun cancellingTheLogOutPromptKeepsTheSession() {
        val settings = signedInSettings("13800000011")
        settings.findViewById<View>(R.id.ll_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // Runs whatever the cancel posted, so a late activity start would show up in the next
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(settings).peekNextStartedActivity())
        assertEquals(200, userInfo(SPUtils.get(Configs.TOKEN, "") as String).getInt("code"))
    }

    @Test
    fun deletingTheAccountRemovesTheUser() {
        val phone = "13800000012"
        val settings = signedInSettings(phone)
        settings.findViewById<View>(R.id.ll_zhuxiao).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the sign-in screen") { shadowOf(settings).peekNextStartedActivity() != null }

        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertEquals(settings.getString(R.string.account_cancel), toastText())
        // signing in with the number again registers a new user
        post("/auth/sendSms", "phone" to phone, "smsType" to "31")
        val again = post("/auth/phoneLogin", "username" to phone, "code" to TestBackend.server.lastSmsCode(phone)!!)
        // isNew 1 shows the deleted user is gone: the same number registers again as a new user.
        assertEquals(1, again.getJSONObject("data").getInt("isNew"))
    }

    @Test
    fun changingThePhoneChecksBothNumbers() {
        val old = "13800000031"
        val new = "13800000032"
        val settings = signedInSettings(old)
        settings.findViewById<View>(R.id.ll_safety).performClick()
        val binding = follow(settings, UserMobileAct::class.java)
        // Masked from the Apps.mobile value set in signedInSettings, with the middle four digits
        // hidden.
        assertEquals("138****0031", binding.findViewById<TextView>(R.id.tv_mobile).text.toString())
        binding.findViewById<View>(R.id.tv_change).performClick()

        val oldCheck = follow(binding, UserMobileOldAct::class.java)
        oldCheck.findViewById<View>(R.id.tv_get_code).performClick()
        // Waits on the backend, not the screen: the code exists once the request has reached it.
        idleUntil("the code to the old number") { TestBackend.server.lastSmsCode(old) != null }
        oldCheck.findViewById<EditText>(R.id.et_code).setText(TestBackend.server.lastSmsCode(old))
        oldCheck.findViewById<View>(R.id.tv_sure).performClick()
        idleUntil("the new number screen") { shadowOf(oldCheck).peekNextStartedActivity() != null }

        val newBind = follow(oldCheck, UserMobileNewAct::class.java)
        newBind.findViewById<EditText>(R.id.et_mobile).setText(new)
        newBind.findViewById<View>(R.id.tv_get_code).performClick()
        idleUntil("the code to the new number") { TestBackend.server.lastSmsCode(new) != null }
        newBind.findViewById<EditText>(R.id.et_code).setText(TestBackend.server.lastSmsCode(new))
        newBind.findViewById<View>(R.id.tv_submit).performClick()
        // The new-number screen finishes itself once the change is accepted.
        idleUntil("the number changed") { newBind.isFinishing }

        assertEquals(new, Apps.mobile)
        // Both the app's cached mobile and the backend's user record now hold the new number.
        assertEquals(new, userInfo(SPUtils.get(Configs.TOKEN, "") as String).getJSONObject("data").getString("phone"))
    }

    /** The settings screen as the drawer opens it for a signed-in [phone] (its masked number comes from Apps.mobile). */
    private fun signedInSettings(phone: String): SettingAct {
        startSession(phone)
        // Set directly because the settings screens read Apps.mobile and startSession does not set
        // it.
        Apps.mobile = phone
        return Robolectric.buildActivity(SettingAct::class.java).setup().get()
    }

    /**
     * One client shared by the direct calls below. They run with execute and block the test thread
     * until the answer arrives.
     */
    private val http = OkHttpClient()

    private fun userInfo(token: String): JSONObject = call(
        Request.Builder().url(TestBackend.server.baseUrl() + "/app/user/info").header("Authorization", token).build())

    /**
     * Posts form fields to /app[path] without an Authorization header and parses the JSON answer.
     */
    private fun post(path: String, vararg form: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        return call(Request.Builder().url(TestBackend.server.baseUrl() + "/app" + path).post(body).build())
    }

    /**
     * use closes the response once its body has been read.
     */
    private fun call(request: Request) = http.newCall(request).execute().use { JSONObject(it.body()!!.string()) }
}
