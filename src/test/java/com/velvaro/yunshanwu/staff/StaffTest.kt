/*
 * Drives the staff console and operator screens under Robolectric, signed in as staff or operator
 * accounts. The tests check the screens against the backend: serverRow reads stored records, and
 * the api helper both reads figures and seeds data such as orders created as a believer and then
 * marked paid on the test server. The private helpers below are shared by the tests. rows reads a
 * list's JSONObject data, position finds a row's index or fails, and holder scrolls and lays out a
 * list until that row's view exists before it is clicked. pickPhoto answers the photo picker with
 * a generated picture, and wheels collects a picker's WheelViews in tree order.
 */
package com.velvaro.yunshanwu.staff

import com.velvaro.yunshanwu.api
import com.velvaro.yunshanwu.row
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.miaoli.user.act.OperatePrayerDetailAct
import com.velvaro.yunshanwu.miaoli.user.act.WorkGoodsDetailAct
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.velvaro.yunshanwu.miaoli.user.fragment.OperatePrayerFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.UserOperateFragment
import com.velvaro.yunshanwu.ui.user.PersonFragment
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.ui.user.ui.WhiteManagerAct
import com.velvaro.yunshanwu.ui.user.ui.WorkDetailAct
import com.velvaro.yunshanwu.ui.user.ui.WorkOrderAct
import com.velvaro.yunshanwu.ui.user.ui.WorkIndexAct
import com.velvaro.yunshanwu.miaoli.user.act.ProcureOrderAct
import com.velvaro.yunshanwu.miaoli.user.act.ProcureOrderDetailAct
import com.velvaro.yunshanwu.miaoli.user.fragment.ProcureOrderFragment
import com.velvaro.yunshanwu.ui.user.ui.FinanceShareAct
import com.velvaro.yunshanwu.ui.user.ui.FinanceStatisticsAct
import com.velvaro.yunshanwu.ui.user.ui.StatisticsAct
import com.velvaro.yunshanwu.ui.user.ui.WorkOnlineDetailAct
import com.velvaro.yunshanwu.ui.user.ui.WorkOnlineOrderAct
import com.velvaro.yunshanwu.utils.bga.DynimicBGASortableNinePhotoLayout
import com.contrarywind.view.WheelView
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone
import org.json.JSONObject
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
import java.io.File
import java.io.FileOutputStream

/** Temple staff console (jobs J) and operators (jobs K) through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class StaffTest {

    @Test
    fun theConsoleShowsTheServersMenuAndOpensTheWhitelist() {
        startSession("13800000002")
        val console = Robolectric.buildActivity(WorkIndexAct::class.java).setup().get()
        val list = console.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the console menu") { (list.adapter?.itemCount ?: 0) > 0 }
        // The whitelist entry is found by its menu id rather than by position, and its title is
        // then checked.
        val at = position(list) { it.getInt("id") == 29007 }
        assertEquals("白名单管理", rows(list)[at].getString("title"))
        holder(list, at).findViewById<View>(R.id.linear_all).performClick()
        // follow is used here as the check that the whitelist screen was started.
        follow(console, WhiteManagerAct::class.java)
    }

    @Test
    fun addAndRemoveAWhitelistNumber() {
        startSession("13800000002")
        val white = Robolectric.buildActivity(WhiteManagerAct::class.java).setup().get()
        val list = white.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the whitelist") { (list.adapter?.itemCount ?: 0) > 0 }

        white.findViewById<View>(R.id.text_add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_mobile).setText("13900000077")
        // Confirming the dialog adds the number; the list and the stored record are both checked
        // below.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        idleUntil("the added number") { rows(list).any { it.getString("mobile") == "13900000077" } }
        assertEquals("添加成功", toastText())
        // The server record keeps the number under phone, while the list rows use mobile.
        assertNotNull(serverRow("userWhites") { it.get("phone").asString == "13900000077" })

        // The manage toggle must be on before a row can be selected for deletion.
        white.findViewById<View>(R.id.ll_manager).performClick()
        val at = position(list) { it.getString("mobile") == "13900000077" }
        holder(list, at).findViewById<View>(R.id.iv_choose).performClick()
        white.findViewById<View>(R.id.tv_delete).performClick()
        idleUntil("the removal") { rows(list).none { it.getString("mobile") == "13900000077" } }
        assertEquals("删除成功", toastText())
        assertNull(serverRow("userWhites") { it.get("phone").asString == "13900000077" })
    }

    @Test
    fun filterTheRitualOrdersAndOpenOneAwaitingFeedback() {
        startSession("13800000002")
        val orders = Robolectric.buildActivity(WorkOrderAct::class.java,
            Intent().putExtra("today", 0).putExtra("isChu", 0)).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the orders") { rows(list).isNotEmpty() }
        orders.findViewById<View>(R.id.rl_success).performClick()
        // The wait ends once no status-1 row is left; the assertion then requires every row to be
        // status 2.
        idleUntil("the completed tab") { rows(list).none { it.getInt("status") == 1 } }
        assertTrue(rows(list).all { it.getInt("status") == 2 })
        orders.findViewById<View>(R.id.rl_no_feedback).performClick()
        // The awaiting-feedback tab must show at least one row, because the detail tap below uses
        // row 0.
        idleUntil("the awaiting-feedback tab") { rows(list).isNotEmpty() }
        assertTrue(rows(list).all { it.getInt("status") == 1 })
        val id = rows(list)[0].getInt("id")
        holder(list, 0).findViewById<View>(R.id.tv_detail).performClick()
        val detail = follow(orders, WorkDetailAct::class.java)
        assertEquals(id, detail.intent.getIntExtra("id", 0))
        val status = detail.findViewById<TextView>(R.id.tv_status)
        // The detail is loaded once its status reads 待反馈, and its notice text is checked after
        // that.
        idleUntil("the order detail") { status.text.toString() == "待反馈" }
        assertEquals("请尽快为信众上传凭证，感恩师父！", detail.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun theOperatorsPageListsThePrayerEventsAndOpensOne() {
        startSession("13800000003")
        // The identity value is stored before the host is built, and the operator's prayer list is
        // expected under it.
        SPUtils.put(Configs.BaseKey.IDENTITY_VALUE, 3)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.chooseView(3)
        // chooseView(3) adds the page under the fragment tag "3", and it may appear only after
        // idling.
        idleUntil("my page") { host.supportFragmentManager.findFragmentByTag("3") != null }
        val person = host.supportFragmentManager.findFragmentByTag("3") as PersonFragment
        var events: OperatePrayerFragment? = null
        idleUntil("the prayer events") {
            // The search goes down two levels to a visible OperatePrayerFragment with rows; the
            // result is kept in the outer var so it is available after the wait.
            events = person.childFragmentManager.fragments.filterIsInstance<UserOperateFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<OperatePrayerFragment>()?.firstOrNull { it.isVisible && (it.mAdapter?.itemCount ?: 0) > 0 }
            events != null
        }
        val list = events!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        for (shown in rows(list)) {
            // Every listed title must equal the title of the stored prayer with the same id.
            assertEquals(serverRow("prayers") { it.get("id").asInt == shown.getInt("id") }!!.get("title").asString, shown.getString("title"))
        }
        val id = rows(list)[0].getInt("id")
        holder(list, 0).findViewById<View>(R.id.tv_detail).performClick()
        val detail = follow(host, OperatePrayerDetailAct::class.java)
        assertEquals(id, detail.intent.getIntExtra("id", 0))
    }

    @Test
    fun shipAShopOrderWithCompanyNumberAndVoucher() {
        startSession("13800000002")
        val app = RuntimeEnvironment.getApplication()
        // The permissions are granted up front, so the photo path below reaches the picker instead
        // of a permission request.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val order = Robolectric.buildActivity(WorkGoodsDetailAct::class.java, Intent().putExtra("id", 2)).setup().get()
        val status = order.findViewById<TextView>(R.id.tv_status)
        idleUntil("the order") { status.text.toString() == "待发货" }

        order.findViewById<View>(R.id.ll_company).performClick()
        // The company picker is waited for, because its dialog appears only once the companies
        // have loaded.
        idleUntil("the companies") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.text_confirm) != null }
        // Confirming without turning the wheel accepts the first company.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        assertEquals("顺丰速运", order.findViewById<TextView>(R.id.tv_company1).text.toString())
        order.findViewById<EditText>(R.id.et_logistics_number).setText("SF1234567890")

        order.findViewById<View>(R.id.iv_logistics_icon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_photo).performClick()
        pickPhoto(order, "voucher.png")
        // logisticsImgs fills only after the picked voucher has been uploaded.
        idleUntil("the voucher upload") { order.logisticsImgs.isNotEmpty() }

        order.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil("the shipping") { status.text.toString() == "待收货" }
        val shipped = serverRow("goodsOrders") { it.get("id").asInt == 2 }!!
        // After shipping, the stored order has orderStatus 2 and the company, number and voucher
        // that were entered.
        assertEquals(2, shipped.get("orderStatus").asInt)
        assertEquals("顺丰速运", shipped.get("logisticsName").asString)
        assertEquals("SF1234567890", shipped.get("logisticsNum").asString)
        assertEquals(order.logisticsImgs, shipped.get("logisticsImgs").asString)
    }


    @Test
    fun aPaidBookingsDetailShowsForTheStaff() {
        startSession("13800000002")
        val id = api("13800000001", "/temple/ritmakeOrderAdd", JSONObject().put("ritmakeId", 1).put("timesType", 1).put("num", 1)
            .put("day", LocalDate.now(ZoneOffset.ofHours(8)).plusDays(1).toString()).put("phone", "13800000001").put("userName", "慧心")).getInt("data")
        TestBackend.server.markOrderPaid(id.toString())

        val orders = Robolectric.buildActivity(WorkOnlineOrderAct::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the bookings") { rows(list).any { it.getInt("id") == id } }
        // The new booking's row is located by id and laid out before it is clicked.
        holder(list, position(list) { it.getInt("id") == id }).findViewById<View>(R.id.linear_all).performClick()
        val detail = follow(orders, WorkOnlineDetailAct::class.java)
        val status = detail.findViewById<TextView>(R.id.tv_status)
        idleUntil("the booking") { status.text.toString() == "待反馈" }
        // The shown order number must equal the one the server stored for this booking.
        assertEquals(serverRow("ritmakeOrders") { it.get("id").asInt == id }!!.get("orderNum").asString, detail.findViewById<TextView>(R.id.tv_order_num).text.toString())
        assertEquals("慧心", detail.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun aDepartmentPickedFiltersTheStatistics() {
        startSession("13800000002")
        val stats = Robolectric.buildActivity(StatisticsAct::class.java, Intent().putExtra("id", 1)).setup().get()
        val running = stats.findViewById<TextView>(R.id.tv_center_num)
        // Both the figures and the department list must be loaded, since the picker's items come
        // from provinceItems.
        idleUntil("the figures and departments") { running.text.isNotEmpty() && stats.provinceItems.isNotEmpty() }
        val mine = api("13800000002", "/manage/dataStatist", null).getJSONObject("data")
        // The same figures are read directly for the staff's own scope and for department 2 to
        // have expected values.
        val other = api("13800000002", "/manage/dataStatist?deptId=2", null).getJSONObject("data")
        assertEquals(mine.getString("riProgressCnt"), running.text.toString())
        // The two counts must differ; otherwise the later wait could pass without the filter
        // having changed anything.
        assertTrue(mine.getString("riProgressCnt") != other.getString("riProgressCnt"))

        stats.findViewById<View>(R.id.tv_tongji).performClick()
        val picker = stats.pvCityPickerView!!.dialog
        // indexOfFirst gives -1 when no department has that label; the first wheel is moved to the
        // department's position.
        wheels(picker.window!!.decorView)[0].setCurrentItem(stats.provinceItems.indexOfFirst { it.label == "普照寺" })
        picker.findViewById<View>(R.id.tv_sureIn).performClick()
        assertEquals("普照寺", stats.findViewById<TextView>(R.id.tv_tongji).text.toString())
        idleUntil("the department's figures") { running.text.toString() == other.getString("riProgressCnt") }
        assertEquals(other.getString("inAllCnt"), stats.findViewById<TextView>(R.id.tv_total_follow).text.toString())
    }

    @Test
    fun financeOrdersListThisMonthsOrdersAndTheReportIsMailed() {
        startSession("13800000002")
        // The new order is paid today, so it falls in this month's default range.
        val id = paidRitualOrder()
        val finance = Robolectric.buildActivity(FinanceStatisticsAct::class.java).setup().get()
        val list = finance.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the orders") { rows(list).any { it.getInt("id") == id } }
        val shown = rows(list).first { it.getInt("id") == id }
        assertEquals("随喜功德", shown.getString("title"))
        assertEquals("88.00", shown.getString("price"))
        // The screen opens on 本月: the seed's order of 2024 is not listed.
        assertTrue(rows(list).none { it.getInt("id") == 1 })
        // The total is the sum of the listed prices formatted to two decimals with Locale.ROOT; a
        // list holding only the 88 order would read 88.00.
        assertEquals(String.format(java.util.Locale.ROOT, "%.2f", rows(list).sumOf { it.getString("price").toDouble() }),
            finance.findViewById<TextView>(R.id.tv_total_price).text.toString())

        finance.findViewById<View>(R.id.ll_download).performClick()
        // The download button leads to the share screen, where the report is mailed.
        val share = follow(finance, FinanceShareAct::class.java)
        share.findViewById<View>(R.id.ll_send).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_email).setText("mingjue@example.com")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        idleUntil("the mail sent") { toastText() == "发送成功" }
        // A stored mail record for the address typed in proves the send reached the backend.
        assertNotNull(serverRow("mails") { it.get("email").asString == "mingjue@example.com" })
    }

    @Test
    fun theFinanceFilterKeepsTheOrdersOfTheDatesChosen() {
        val zone = TimeZone.getDefault()
        // The default zone is set to UTC+8 to agree with today below, and it is restored in
        // finally so other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        try {
            startSession("13800000002")
            val id = paidRitualOrder()
            val finance = Robolectric.buildActivity(FinanceStatisticsAct::class.java).setup().get()
            val list = finance.findViewById<RecyclerView>(R.id.recyclerView)
            idleUntil("the orders") { rows(list).any { it.getInt("id") == id } }

            finance.findViewById<View>(R.id.ll_order_screen).performClick()
            val filter = ShadowDialog.getLatestDialog()
            /** Picks both dates in the sheet, [yearsBack] years before today. */
            fun chooseDates(yearsBack: Int) {
                for (field in intArrayOf(R.id.mTextStartDate, R.id.mTextEndDate)) {
                    filter.findViewById<View>(field).performClick()
                    val picker = ShadowDialog.getLatestDialog()
                    // The first wheel is moved back by yearsBack; with 0 the picker keeps its
                    // current date.
                    wheels(picker.window!!.decorView)[0].run { currentItem -= yearsBack }
                    picker.findViewById<View>(R.id.tvFinish).performClick()
                }
            }
            /** Taps 确定 and waits for the list the filter brings. */
            fun confirm(what: String) {
                // The current list object is captured, and the wait ends only when the adapter
                // holds a different object, so this relies on a filter replacing the list rather
                // than editing it in place.
                val shown = rows(list)
                filter.findViewById<View>(R.id.tv_next).performClick()
                idleUntil(what) { rows(list) !== shown }
            }
            chooseDates(0)
            val today = LocalDate.now(ZoneOffset.ofHours(8)).toString()
            // The unmoved picker fills the start date with today's date.
            assertEquals(today, filter.findViewById<TextView>(R.id.mTextStartDate).text.toString())
            confirm("the filtered orders")
            assertTrue(rows(list).any { it.getInt("id") == id })
            // Every row kept by the filter has a time that begins with today's date.
            assertTrue(rows(list).all { it.getString("time").startsWith(today) })

            // A range a year back lists none of today's orders; 近三天 chosen after it rules, though the sheet still holds the dates.
            finance.findViewById<View>(R.id.ll_order_screen).performClick()
            chooseDates(1)
            confirm("the past range's orders")
            assertTrue(rows(list).none { it.getInt("id") == id })
            finance.findViewById<View>(R.id.ll_order_screen).performClick()
            // The preset is chosen after the past range and must take over from it.
            filter.findViewById<View>(R.id.tv_nearly_three_day).performClick()
            confirm("the preset's orders")
            assertTrue(rows(list).any { it.getInt("id") == id })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun receiveAPurchaseOrderThenSubmitItsBlessing() {
        startSession("13800000002")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val orders = Robolectric.buildActivity(ProcureOrderAct::class.java).setup().get()
        // Both the status and isResumed must match, which picks the fragment of the tab that is
        // currently shown.
        fun tab(status: Int) = orders.supportFragmentManager.fragments.filterIsInstance<ProcureOrderFragment>().firstOrNull { it.orderStatus == status && it.isResumed }
        idleUntil("the tab 待收货") { tab(2)?.view != null }
        val toReceive = tab(2)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the orders to receive") { rows(toReceive).any { it.getInt("id") == 1 } }
        // Handling the row asks for confirmation, and only the confirm tap marks the order
        // received.
        holder(toReceive, position(toReceive) { it.getInt("id") == 1 }).findViewById<View>(R.id.tv_handle).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the receipt") { rows(toReceive).none { it.getInt("id") == 1 } }
        // After receipt the stored productOrderStatus is 3.
        assertEquals(3, serverRow("productOrders") { it.get("id").asInt == 1 }!!.get("productOrderStatus").asInt)

        // Pager page 1 holds the tab whose fragment has orderStatus 3.
        orders.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idleUntil("the tab 待加持") { tab(3)?.view != null }
        val toBless = tab(3)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the orders to bless") { rows(toBless).any { it.getInt("id") == 1 } }
        holder(toBless, position(toBless) { it.getInt("id") == 1 }).findViewById<View>(R.id.tv_voucher).performClick()
        val detail = follow(orders, ProcureOrderDetailAct::class.java)
        val status = detail.findViewById<TextView>(R.id.tv_status)
        idleUntil("the order") { status.text.toString() == "待加持" }

        val photos = detail.findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1)
        // The photo layout is a RecyclerView, so holder can lay out its first cell, which is then
        // tapped to add a photo.
        holder(photos, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_photo).performClick()
        pickPhoto(detail, "blessing.png")
        idleUntil("the photo upload") { photos.data.isNotEmpty() }
        detail.findViewById<EditText>(R.id.et_openMaster).setText("明觉法师")
        detail.findViewById<View>(R.id.tv_sure).performClick()
        // The 已完成 status means the blessing was submitted with the photo and the master's name.
        idleUntil("the blessing") { status.text.toString() == "已完成" }
        val done = serverRow("productOrders") { it.get("id").asInt == 1 }!!
        assertEquals(4, done.get("productOrderStatus").asInt)
        assertEquals("明觉法师", done.get("openMaster").asString)
        // The stored images field equals the path of the single uploaded photo.
        assertEquals(photos.data[0].path, done.get("openImgs").asString)
    }

    /** Answers the photo picker that [from] started last with a small picture [name] made at test time. */
    private fun pickPhoto(from: Activity, name: String) {
        // A picker must already have been started for a result; its request intent is the one
        // answered below.
        val picker = shadowOf(from).nextStartedActivityForResult
        val photo = File(from.cacheDir, name)
        // The file is an 8 by 8 ARGB bitmap saved as PNG in the activity's cache directory.
        FileOutputStream(photo).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries the file path under the picker library's selected-photos key with
        // RESULT_OK.
        shadowOf(from).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_PHOTOS, arrayListOf(photo.path)))
    }

    /** A ritual order of the admin's temple, paid today by a believer; its id. */
    private fun paidRitualOrder(): Int {
        // The order is created by the believer account at a unit price of 88, which the finance
        // list shows as 88.00.
        val id = api("13800000001", "/temple/ritualOrderAdd", JSONObject().put("ritualTributeId", 3).put("qty", 1).put("unitPrice", 88)).getInt("data")
        // Marking the order paid is what lists it under finance orders.
        TestBackend.server.markOrderPaid(id.toString())
        return id
    }


    /**
     * The search is depth first, so index 0 is the first wheel in view-tree order.
     */
    private fun wheels(v: View): List<WheelView> = when (v) {
        is WheelView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<JSONObject> = (list.adapter as BGARecyclerViewAdapter<JSONObject>).data

    /**
     * check throws IllegalStateException with "no such row" when nothing matches.
     */
    private fun position(list: RecyclerView, match: (JSONObject) -> Boolean): Int =
        rows(list).indexOfFirst(match).also { check(it >= 0) { "no such row" } }

    /** The row's view, once the list has laid it out (scrolled to it first). */
    private fun holder(list: RecyclerView, at: Int): View {
        // Scrolling alone does not bind the row, so each poll also measures and lays out the list
        // at a fixed 1080 by 1920 size until a holder exists for the position.
        list.scrollToPosition(at)
        idleUntil("row $at laid out") {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(at) != null
        }
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }
}
