/*
 * Runs temple and ritual screens end to end under Robolectric against the shared test backend.
 * Each test signs in, builds an activity with its intent extras and uses `idleUntil` to wait for
 * asynchronous loads. It then clicks views and checks the next started activity, toasts, dialogs
 * or the backend rows read with `serverRow`. The backend store keeps its data from one test to the
 * next, so tests that change rows, searches or the static location in `Apps` undo that in
 * `finally` blocks. The helpers read adapter data, open a temple detail and wait for its title,
 * collect EditTexts in layout order, and delete recorded searches through reflection.
 */
package com.velvaro.yunshanwu.temple

import com.velvaro.yunshanwu.signIn
import com.velvaro.yunshanwu.api
import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.SeekBar
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.google.gson.JsonObject
import com.velvaro.yunshanwu.app.Apps
import org.json.JSONObject
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.miaoli.user.act.TempleAct
import com.velvaro.yunshanwu.miaoli.user.act.YunDetailAct
import com.velvaro.yunshanwu.miaoli.user.fragment.OrderFragment
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.ui.main.ui.SearchResultAct
import com.velvaro.yunshanwu.ui.main.ui.TempelListAct
import com.velvaro.yunshanwu.ui.temple.OnlineFragment
import com.velvaro.yunshanwu.ui.temple.fragment.OnlineIndexFragment
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.FahuiListAct
import com.velvaro.yunshanwu.ui.temple.ui.OnlineMarkRitualAct
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.WriteOrderAct
import com.velvaro.yunshanwu.ui.user.fragment.RitualOrderFragment
import com.velvaro.yunshanwu.ui.user.ui.OrderAct
import com.velvaro.yunshanwu.ui.user.ui.OrderDetailAct
import com.velvaro.yunshanwu.ui.user.ui.ReceiptAct
import com.velvaro.yunshanwu.ui.user.ui.TempleAddAct
import com.velvaro.yunshanwu.ui.user.ui.TempleSuccessAct
import com.velvaro.yunshanwu.utils.dialog.DistanceTipsDialog
import com.velvaro.yunshanwu.utils.dialog.DynamicPosterDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
        // A view holder for position 0 exists only once the row has been laid out, so this wait
        // makes sure the click below reaches a real view and not just adapter data.
        idleUntil("the temple's rituals") { rituals.findViewHolderForAdapterPosition(0) != null }
        rituals.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.linear_all).performClick()
        // `peekNextStartedActivity` reads the queued intent without removing it, unlike
        // `nextStartedActivity`.
        val next = shadowOf(temple).peekNextStartedActivity()
        assertEquals(RitualDetailAct::class.java.name, next.component!!.className)
        // The temple is checked through the backend's `rituals` table, so the test does not fix
        // which ritual is shown first, only that it belongs to temple 1.
        assertEquals(1, serverRow("rituals") { it.int("id") == next.getIntExtra("id", 0) }!!.int("templeId"))
    }

    @Test
    fun followATempleRaisesItsFollowerCount() {
        signIn()
        val temple = openTemple(2)
        val follow = temple.findViewById<TextView>(R.id.tv_follow)
        val count = temple.findViewById<TextView>(R.id.tv_follow_num)
        assertEquals("+关注", follow.text.toString())
        // The count text is `关注人数` followed by a number; for example `关注人数7` gives 7, and after
        // following the text must read `关注人数8`.
        val before = count.text.toString().removePrefix("关注人数").toInt()
        follow.performClick()
        idleUntil("the follow") { follow.text.toString() == "已关注" }
        assertEquals("关注人数" + (before + 1), count.text.toString())
        // The signed-in user is expected to have id 1, and a follow of temple 2 is stored with
        // type 1.
        assertNotNull(serverRow("follows") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == 2 })
    }

    @Test
    fun joinARitualFillTheFormAndGetAnUnpaidOrder() {
        signIn()
        val ritual = Robolectric.buildActivity(RitualDetailAct::class.java, Intent().putExtra("id", 1)).setup().get()
        idleUntil("the ritual") { ritual.findViewById<TextView>(R.id.text_tv1).text.isNotEmpty() }
        // Join opens a sheet dialog, which then becomes `ShadowDialog.getLatestDialog()`.
        ritual.findViewById<View>(R.id.tv_button_join).performClick()

        // choose the first offering in the sheet and confirm
        val sheet = ShadowDialog.getLatestDialog()
        val offerings = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the offerings") { offerings.findViewHolderForAdapterPosition(0) != null }
        offerings.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.relative_all).performClick()
        sheet.findViewById<View>(R.id.text_sure).performClick()

        val form = follow(ritual, WriteOrderAct::class.java)
        val fields = form.findViewById<ViewGroup>(R.id.linearAddView)
        // The form's input fields are added at runtime from loaded data, so the wait is on the
        // container's child count.
        idleUntil("the order form") { fields.childCount > 0 }
        form.findViewById<View>(R.id.textSubmit).performClick()
        // Submitting the empty form first checks the validation toast before any fields are
        // filled.
        assertEquals("请将信息填写完整", toastText())
        // Fields are filled by position: the second EditText gets a phone number and all the
        // others get the same text, so this relies on the form's field order.
        editTexts(fields).forEachIndexed { i, e -> e.setText(if (i == 1) "13800000001" else "慧心") }
        form.findViewById<View>(R.id.textSubmit).performClick()
        // The order counts as created once the form starts its next activity, which is the order
        // detail.
        idleUntil("the order") { shadowOf(form).peekNextStartedActivity() != null }

        val detail = follow(form, OrderDetailAct::class.java)
        val status = detail.findViewById<TextView>(R.id.tv_status)
        idleUntil("the order detail") { status.text.isNotEmpty() }
        val order = serverRow("ritualOrders") { it.int("id") == detail.intent.getIntExtra("id", 0) }!!
        // `orderStatus` 0 is the unpaid state named in the test, and the order must belong to user
        // 1.
        assertEquals(0, order.int("orderStatus"))
        assertEquals(1, order.int("userId"))
    }

    @Test
    fun theDirectoryOpensARegisteredAndAnUnclaimedTemple() {
        signIn()
        val directory = Robolectric.buildActivity(TempleAct::class.java).setup().get()
        val list = directory.findViewById<RecyclerView>(R.id.recy_list)
        idleUntil("the directory") { list.adapter!!.itemCount > 0 }
        // Rows with id 0 are directory entries without a temple record; the test needs at least
        // one of each kind, since `indexOfFirst` gives -1 when none matches.
        val registered = rows(list).indexOfFirst { it.getInt("id") != 0 }
        val unclaimed = rows(list).indexOfFirst { it.getInt("id") == 0 }

        // Both kinds of row are clicked on the same view, but a registered row opens
        // `TempleDetailAct` with its id while an unclaimed row opens `YunDetailAct`.
        list.row(registered, R.id.iv_delete).performClick()
        // `nextStartedActivity` removes the intent from the queue, so the second click below is
        // checked on its own intent.
        val temple = shadowOf(directory).nextStartedActivity
        assertEquals(TempleDetailAct::class.java.name, temple.component!!.className)
        assertEquals(rows(list)[registered].getInt("id"), temple.getIntExtra("id", 0))

        list.row(unclaimed, R.id.iv_delete).performClick()
        val page = follow(directory, YunDetailAct::class.java)
        // The unclaimed temple has no id to compare, so its page is matched by its title against
        // the row's name.
        idleUntil("the unclaimed temple's page") { page.text(R.id.tv_title) == rows(list)[unclaimed].getString("name") }
    }

    @Test
    fun allTemplesAndTheTempleSearchOpenATemple() {
        signIn()
        val all = Robolectric.buildActivity(TempelListAct::class.java).setup().get()
        val list = all.findViewById<RecyclerView>(R.id.recycler_temple)
        idleUntil("all temples") { list.adapter!!.itemCount > 0 }
        list.row(0, R.id.text_reply).performClick()
        val temple = shadowOf(all).nextStartedActivity
        assertEquals(TempleDetailAct::class.java.name, temple.component!!.className)
        assertEquals(rows(list)[0].getInt("id"), temple.getIntExtra("id", 0))

        all.findViewById<View>(R.id.ll_search).performClick()
        val search = follow(all, SearchResultAct::class.java)
        try {
            // No search button is pressed; the test expects that setting the text alone loads
            // results.
            search.findViewById<EditText>(R.id.et_search).setText("普照")
            val found = search.findViewById<RecyclerView>(R.id.recyclerTemple)
            idleUntil("the temples found") { found.adapter!!.itemCount > 0 }
            found.row(0, R.id.bga_reward).performClick()
            val next = shadowOf(search).nextStartedActivity
            assertEquals(TempleDetailAct::class.java.name, next.component!!.className)
            // The first temple found for this keyword must be temple 2.
            assertEquals(2, next.getIntExtra("id", 0))
        } finally {
            // Because this runs in `finally`, the keyword's search record is removed even when an
            // assertion above fails.
            forgetSearches("普照")
        }
    }

    @Test
    fun theGuestHallTabShowsTheTemplesRituals() {
        signIn()
        val temple = openTemple(1)
        // Clicking tab 1 adds an `OnlineIndexFragment` to the activity, which the next wait looks
        // for.
        temple.findViewById<RecyclerView>(R.id.rvTab).row(1, R.id.layoutTab).performClick()
        idleUntil("the hall") { temple.supportFragmentManager.fragments.filterIsInstance<OnlineIndexFragment>().isNotEmpty() }
        val hall = temple.supportFragmentManager.fragments.filterIsInstance<OnlineIndexFragment>().single()
        // The hall keeps one `OnlineFragment` per ritual type in its child fragment manager.
        // Waiting for the fragment of type 1 to be resumed means `requireView()` below has a view
        // to return.
        idleUntil("the first ritual type") { hall.childFragmentManager.fragments.any { it is OnlineFragment && it.ritualTypeId == 1 && it.isResumed } }
        val type = hall.childFragmentManager.fragments.first { it is OnlineFragment && it.ritualTypeId == 1 }
        val rituals = type.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("its rituals") { rituals.adapter!!.itemCount > 0 }
        assertEquals("新春祈福大法会", (rituals.row(0, R.id.textTitle) as TextView).text.toString())
        // Besides the title, the first ritual type must also show its recommend block.
        assertEquals(View.VISIBLE, type.requireView().findViewById<View>(R.id.ll_recommend).visibility)
    }

    @Test
    fun templeNewsChangesItsFontSizeAndOpensItsPoster() {
        signIn()
        val news = Robolectric.buildActivity(DynamicDetailAct::class.java, Intent().putExtra("id", 1).putExtra("type", 1)).setup().get()
        val page = shadowOf(news.findViewById<WebView>(R.id.webView))
        // The recorded `loadDataWithBaseURL` call stays null until the news HTML has been loaded
        // into the WebView, so it marks the page as ready.
        idleUntil("the news") { page.lastLoadDataWithBaseURL != null }

        news.findViewById<View>(R.id.right_layout).performClick()
        // `tv_set` in the menu sheet opens a second dialog, the size sheet, which
        // `getLatestDialog()` returns on the next line.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set).performClick()
        val bar = ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.seekBar)
        // The bar has width 0 until it is laid out, and a touch position can only be computed
        // after that.
        idleUntil("the size sheet") { bar.width > 0 }
        // The touch lands on the bar's last pixel, so down and up there set the largest size,
        // which the reloaded HTML must show as `font-size:20px`.
        val x = bar.width - 1f
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("font-size:20px"))
        ShadowDialog.getLatestDialog().dismiss()

        // The menu is opened again, this time to choose the poster.
        news.findViewById<View>(R.id.right_layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_poster).performClick()
        val poster = ShadowDialog.getLatestDialog()
        assertTrue(poster is DynamicPosterDialog && poster.isShowing)
        assertEquals("云栖禅寺新春祈福法会圆满", poster.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun bookingFarFromATempleThatChecksItsRangeIsRefused() {
        signIn()
        // The backend's row for temple 1 is changed in place so the app receives a range check for
        // it; the `finally` block removes both properties again.
        val temple = serverRow("temples") { it.int("id") == 1 }!!
        temple.addProperty("isPositepay", 1)
        temple.addProperty("positepayRange", 1000)
        try {
            val app = RuntimeEnvironment.getApplication()
            // Location permissions are granted and a GPS fix is simulated at a fixed point, which
            // the test expects to lie outside the 1000 range set above.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val locations = shadowOf(app.getSystemService(LocationManager::class.java))
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.9; longitude = 116.4; time = System.currentTimeMillis()
            })
            val booking = Robolectric.buildActivity(OnlineMarkRitualAct::class.java, Intent().putExtra("id", 1)).setup().get()
            val services = booking.findViewById<RecyclerView>(R.id.recyclerView)
            // `Apps.latitude` is static state that the app fills in once it has a location.
            // Waiting for the simulated value makes sure the distance check uses this place and
            // not the default.
            idleUntil("the services and the device's place") { services.adapter!!.itemCount > 0 && Apps.latitude == 39.9 }
            booking.findViewById<View>(R.id.tv_mark).performClick()
            assertTrue(ShadowDialog.getLatestDialog() is DistanceTipsDialog)
            // The refusal shows `DistanceTipsDialog` and starts no booking activity.
            assertNull(shadowOf(booking).nextStartedActivity)
        } finally {
            temple.remove("isPositepay")
            temple.remove("positepayRange")
            // The static coordinates are reset so the simulated location does not carry over into
            // later tests.
            Apps.latitude = 0.0
            Apps.longitude = 0.0
        }
    }

    @Test
    fun theTemplesRitualSummaryListsTheYearsRituals() {
        signIn()
        val temple = openTemple(1)
        val summaryRow = temple.findViewById<View>(R.id.rl_fahui)
        // The summary row stays hidden until the temple's ritual data has loaded.
        idleUntil("the ritual summary") { summaryRow.visibility == View.VISIBLE }
        summaryRow.performClick()
        val summary = follow(temple, FahuiListAct::class.java)
        val thisYear = summary.findViewById<RecyclerView>(R.id.recyclerView)
        // Temple 1 is expected to have three rituals in the first list and none in the second.
        assertEquals(3, thisYear.adapter!!.itemCount)
        assertEquals("新春祈福大法会", (thisYear.row(0, R.id.tv_title) as TextView).text.toString())
        assertEquals(0, summary.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!.itemCount)
    }

    @Test
    fun aRitualOrderRowOpensItsReceiptAndRemovesTheOrder() {
        signIn("13800000004")
        // The order is created over the API before the screen opens. The response's `data` is the
        // new order's id, and that order is expected at the top of the list.
        val unpaid = api("13800000004", "/temple/ritualOrderAdd", JSONObject().put("ritualTributeId", 1).put("qty", 1)).getInt("data")
        val orders = Robolectric.buildActivity(OrderAct::class.java).setup().get()
        val tabs = orders.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().single()
        idleUntil("the order tab") { tabs.childFragmentManager.fragments.any { it is RitualOrderFragment && it.isResumed } }
        val all = tabs.childFragmentManager.fragments.first { it is RitualOrderFragment && it.isResumed } as RitualOrderFragment
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A count of 2 assumes this user had exactly one ritual order before the one just added.
        idleUntil("my ritual orders") { list.adapter!!.itemCount == 2 }
        assertEquals(unpaid, rows(list)[0].getInt("id"))

        // Row 1 is the earlier order, and its receipt opens with id 1.
        list.row(1, R.id.tv_receipts).performClick()
        val receipt = shadowOf(orders).nextStartedActivity
        assertEquals(ReceiptAct::class.java.name, receipt.component!!.className)
        assertEquals(1, receipt.getIntExtra("id", 0))

        // Removing an order takes three clicks: the row's remove button opens a popup, its delete
        // view opens a dialog, and `tv_confirm` sends the request.
        list.row(0, R.id.tv_user_remove).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.iv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the row removed") { list.adapter!!.itemCount == 1 }
        // The backend keeps the order row and only sets `userDeleted` to 1.
        assertEquals(1, serverRow("ritualOrders") { it.int("id") == unpaid }!!.int("userDeleted"))
    }

    @Test
    fun theTempleApplicationTakesThePickedAreaAndIsSubmitted() {
        signIn()
        // An application is first submitted over the API so the form has one to load.
        api("13800000001", "/user/regHandle", JSONObject().put("templeName", "灵泉寺").put("settledTypes", "1").put("contactPerson", "慧心")
            .put("contactPhone", "13800000001").put("directorName", "释净心").put("creditCode", "91330200MA2").put("address", "宁波市海曙区灵泉路5号")
            .put("faithServeCode", "浙宗002").put("directorPhone", "13800000009").put("faithPlaceImg", "img/yunsw/6.png")
            .put("faithServeImg", "img/yunsw/6.png").put("provinceId", 330000).put("cityId", 330200).put("faithPlaceIsValid", 1).put("faithServeIsValid", 1))
        // Setting `processStatus` to 2 on that row makes the form open in its resubmit state,
        // which the wait below checks through the button text.
        serverRow("templeApplies") { it.int("userId") == 1 }!!.addProperty("processStatus", 2)

        val form = Robolectric.buildActivity(TempleAddAct::class.java, Intent().putExtra("id", 0)).setup().get()
        idleUntil("the returned application") { form.text(R.id.text_submit) == "重新提交" }
        form.findViewById<View>(R.id.text_area).performClick()
        // `tv_finish` accepts the picker's initial selection without scrolling, which the
        // assertion below expects to be the first province, city and area.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_finish).performClick()
        assertEquals("北京市 北京市 东城区", form.text(R.id.text_area))
        form.findViewById<View>(R.id.checkbox).performClick()
        form.findViewById<View>(R.id.text_submit).performClick()
        idleUntil("the application sent") { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(TempleSuccessAct::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        val applied = serverRow("templeApplies") { it.int("userId") == 1 }!!
        // Resubmitting resets `processStatus` to 0, and the stored province, city and area ids
        // must be those of the picked area.
        assertEquals(0, applied.int("processStatus"))
        assertEquals(110000, applied.int("provinceId"))
        assertEquals(110100, applied.int("cityId"))
        assertEquals(110101, applied.int("areaId"))
    }

    // ---- helpers ----

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<JSONObject> = (list.adapter as BGARecyclerViewAdapter<JSONObject>).data

    /** Drops the stand-in's record of searches for [keyword], which would otherwise rank it among the hot words of later tests. */
    @Suppress("UNCHECKED_CAST")
    private fun forgetSearches(keyword: String) {
        // Reflection reads the backend's private `store` field and then that store's `tables` map,
        // which links table names to their row lists.
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        val tables = store.javaClass.getDeclaredField("tables").apply { isAccessible = true }.get(store) as Map<String, MutableList<JsonObject>>
        // The removal holds the store's monitor, and the `?.` leaves everything unchanged when no
        // `searches` table exists yet.
        synchronized(store) { tables["searches"]?.removeIf { it.get("keyword").asString == keyword } }
    }



    /**
     * The detail screen counts as loaded once its toolbar title is non-empty, so callers can read
     * other views right away.
     */
    private fun openTemple(id: Int): TempleDetailAct {
        val temple = Robolectric.buildActivity(TempleDetailAct::class.java, Intent().putExtra("id", id)).setup().get()
        val name = temple.findViewById<TextView>(R.id.tv_toolbar_title)
        idleUntil("temple $id") { name.text.isNotEmpty() }
        return temple
    }

    /**
     * Children are visited depth-first in their layout order, so the indices used when filling the
     * order form follow the on-screen order of the fields.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
