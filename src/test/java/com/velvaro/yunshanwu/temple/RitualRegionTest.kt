/*
 * Checks that filtering the ritual list by province shows the same rituals the backend returns for
 * that province, using Robolectric. The test starts a session and waits for the first load. It
 * then picks a province in the region popup and confirms it. It ends by waiting until the list's
 * ids match a page fetched straight from the backend. The private `data()` extension exposes the
 * adapter's backing list so the waits can poll it, and `get()` fetches the expected page over
 * HTTP.
 */
package com.velvaro.yunshanwu.temple

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.ui.main.ui.RitualListAct
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older shell's ritual list (M0 → RitualListAct) filtered by region. */
@RunWith(RobolectricTestRunner::class)
class RitualRegionTest {

    @Test
    fun filterTheRitualListByProvince() {
        startSession("13800000001")
        val rituals = Robolectric.buildActivity(RitualListAct::class.java).setup().get()
        val list = rituals.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for the first unfiltered load means the final wait checks that the list was
        // replaced by the filtered page.
        idleUntil("the rituals") { list.data().isNotEmpty() }

        rituals.findViewById<View>(R.id.ll_city).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val provinces = popup.findViewById<RecyclerView>(R.id.recyclerView1)
        // The province row is found by its name, so the test does not depend on the order of the
        // popup's province list.
        provinces.row(provinces.data().indexOfFirst { it.getString("name") == "浙江省" }, R.id.linear_all).performClick()
        popup.findViewById<View>(R.id.tv_sure).performClick()

        assertEquals("浙江省", rituals.text(R.id.tv_status))
        // The expected ids come from sending the filter query to the backend directly, and the
        // wait below passes only when the list holds these ids in this order.
        val page = get("/platform/ritualPage?provinceId=330000&pageNum=1&pageSize=10").getJSONArray("records")
        val ids = (0 until page.length()).map { page.getJSONObject(it).getInt("id") }
        idleUntil("the rituals of 浙江省") { list.data().map { it.getInt("id") } == ids }
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.data() = (adapter as BGARecyclerViewAdapter<JSONObject>).data

    /**
     * The response body is parsed as JSON and only its `data` object is returned; `use` closes the
     * response after reading.
     */
    private fun get(path: String): JSONObject =
        OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl() + "/app" + path).build()).execute()
            .use { JSONObject(it.body()!!.string()).getJSONObject("data") }
}
