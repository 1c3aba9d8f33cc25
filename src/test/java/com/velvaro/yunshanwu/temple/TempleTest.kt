package com.velvaro.yunshanwu.temple

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.WriteOrderAct
import com.velvaro.yunshanwu.ui.user.ui.OrderDetailAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer

/** Temples and rituals (jobs G) through the app's own screens, signed in as the believer 13800000001. */
@RunWith(RobolectricTestRunner::class)
class TempleTest {

    @Test
    fun visitATemplePageAndOpenOneOfItsRituals() {
        signIn()
        val temple = openTemple(1)
        assertEquals("浙江省-杭州市", temple.findViewById<TextView>(R.id.tv_area).text.toString())
        val rituals = temple.findViewById<RecyclerView>(R.id.recycler_recommend)
        idleUntil("the temple's rituals") { rituals.findViewHolderForAdapterPosition(0) != null }
        rituals.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.linear_all).performClick()
        val next = shadowOf(temple).peekNextStartedActivity()
        assertEquals(RitualDetailAct::class.java.name, next.component!!.className)
        assertEquals(1, serverRow("rituals") { it.int("id") == next.getIntExtra("id", 0) }!!.int("templeId"))
    }

    @Test
    fun followATempleRaisesItsFollowerCount() {
        signIn()
        val temple = openTemple(2)
        val follow = temple.findViewById<TextView>(R.id.tv_follow)
        val count = temple.findViewById<TextView>(R.id.tv_follow_num)
        assertEquals("+关注", follow.text.toString())
        val before = count.text.toString().removePrefix("关注人数").toInt()
        follow.performClick()
        idleUntil("the follow") { follow.text.toString() == "已关注" }
        assertEquals("关注人数" + (before + 1), count.text.toString())
        assertNotNull(serverRow("follows") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == 2 })
    }

    @Test
    fun joinARitualFillTheFormAndGetAnUnpaidOrder() {
        signIn()
        val ritual = Robolectric.buildActivity(RitualDetailAct::class.java, Intent().putExtra("id", 1)).setup().get()
        idleUntil("the ritual") { ritual.findViewById<TextView>(R.id.text_tv1).text.isNotEmpty() }
        ritual.findViewById<View>(R.id.tv_button_join).performClick()

        // choose the first offering in the sheet and confirm
        val sheet = ShadowDialog.getLatestDialog()
        val offerings = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the offerings") { offerings.findViewHolderForAdapterPosition(0) != null }
        offerings.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.relative_all).performClick()
        sheet.findViewById<View>(R.id.text_sure).performClick()

        val form = follow(ritual, WriteOrderAct::class.java)
        val fields = form.findViewById<ViewGroup>(R.id.linearAddView)
        idleUntil("the order form") { fields.childCount > 0 }
        form.findViewById<View>(R.id.textSubmit).performClick()
        assertEquals("请将信息填写完整", toastText())
        editTexts(fields).forEachIndexed { i, e -> e.setText(if (i == 1) "13800000001" else "慧心") }
        form.findViewById<View>(R.id.textSubmit).performClick()
        idleUntil("the order") { shadowOf(form).peekNextStartedActivity() != null }

        val detail = follow(form, OrderDetailAct::class.java)
        val status = detail.findViewById<TextView>(R.id.tv_status)
        idleUntil("the order detail") { status.text.isNotEmpty() }
        val order = serverRow("ritualOrders") { it.int("id") == detail.intent.getIntExtra("id", 0) }!!
        assertEquals(0, order.int("orderStatus"))
        assertEquals(1, order.int("userId"))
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

    private fun openTemple(id: Int): TempleDetailAct {
        val temple = Robolectric.buildActivity(TempleDetailAct::class.java, Intent().putExtra("id", id)).setup().get()
        val name = temple.findViewById<TextView>(R.id.tv_toolbar_title)
        idleUntil("temple $id") { name.text.isNotEmpty() }
        return temple
    }

    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
