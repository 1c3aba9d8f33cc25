/*
 * Exercises the shop screens end to end by building real activities under Robolectric. Each test
 * taps views and follows started intents, then checks both what the screen shows and what the
 * backend holds, read back through the api helper. A @Before hook starts a session as the seed
 * believer, so every test begins signed in. Waits go through idleUntil with a condition re-read on
 * each poll, because lists and details fill asynchronously. Several tests create their own backend
 * state first, such as orders, favourites or addresses. Assertions that look up rows by id or name
 * rather than by position keep working when other tests have added data.
 */
package com.velvaro.yunshanwu.shop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.db.OperationGoods
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.miaoli.main.HomeFragment
import com.velvaro.yunshanwu.miaoli.main.act.GoodsCommentAct
import com.velvaro.yunshanwu.miaoli.main.act.GoodsConfirmAct
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.main.act.GoodsListAct
import com.velvaro.yunshanwu.miaoli.main.act.GoodsSearchAct
import com.velvaro.yunshanwu.miaoli.main.act.SortAct
import com.velvaro.yunshanwu.miaoli.main.fragment.GoodsFragment
import com.velvaro.yunshanwu.miaoli.main.fragment.SortFragment
import com.velvaro.yunshanwu.miaoli.newyear.act.MarketingDetailAct
import com.velvaro.yunshanwu.miaoli.newyear.act.MarketingListAct
import com.velvaro.yunshanwu.miaoli.user.act.AddressAct
import com.velvaro.yunshanwu.miaoli.user.act.AddressAddAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsCollectionAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderDetailAct
import com.velvaro.yunshanwu.miaoli.user.fragment.GoodsOrderFragment
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct
import com.velvaro.yunshanwu.ui.user.ui.HistoryActivity
import com.velvaro.yunshanwu.utils.dialog.GoodsParaDialog
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.texts
import com.velvaro.yunshanwu.row
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The shop (jobs B): goods, search, buying, orders and addresses, signed in as the seed believer. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private val phone = "13800000001"

    /**
     * Runs before each test, so every screen below is built with this account's session.
     */
    @Before
    fun signIn() = startSession(phone)

    /** What the stand-in server holds, read as the signed-in user. */
    private fun api(path: String, body: JSONObject? = null, who: String = phone) = com.velvaro.yunshanwu.api(who, path, body)

    /**
     * Only Int extras can be passed, and the reified type parameter lets one call both build the
     * intent and choose the activity class.
     */
    private inline fun <reified T : Activity> launch(vararg extras: Pair<String, Int>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        for ((k, v) in extras) intent.putExtra(k, v)
        // setup() moves the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * The cast assumes the activity's recyclerView uses a BGARecyclerViewAdapter of JSONObject
     * rows; any other adapter type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Activity.rows(): List<JSONObject> =
        (findViewById<RecyclerView>(R.id.recyclerView).adapter as BGARecyclerViewAdapter<JSONObject>).data

    /** Taps [tap] in the first row of [posts] on [from]: that post's page opens. */
    private fun assertOpensFirstPost(from: Activity, posts: RecyclerView, tap: Int) {
        posts.row(0, tap).performClick()
        // Robolectric's nextStartedActivity removes the intent it returns, so each call sees a
        // later start.
        val next = shadowOf(from).nextStartedActivity
        // The id extra on the opened post page must match the id of the row that was tapped.
        assertEquals(FindDetailImageAct::class.java.name, next.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals((posts.adapter as BGARecyclerViewAdapter<JSONObject>).data[0].getInt("id"), next.getIntExtra("id", 0))
    }

    /**
     * A non-empty goods name is the signal that the detail request has completed.
     */
    private fun openGoods(id: Int): GoodsDetailAct {
        val detail = launch<GoodsDetailAct>("id" to id)
        idleUntil("the goods detail") { detail.text(R.id.tv_goods_name).isNotEmpty() }
        return detail
    }

    @Test
    fun viewGoodsDetail() {
        val detail = openGoods(1)
        assertEquals("沉香线香", detail.text(R.id.tv_goods_name))
        assertEquals("168.00", detail.text(R.id.tv_price))
        // The spec line counts the goods' models before any is picked; after a pick it changes to
        // the chosen one.
        assertEquals("共2种型号可选择", detail.text(R.id.tv_spec))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_bottom).visibility)
    }

    @Test
    fun buyGoodsCreatesAnUnpaidOrderAndPayingOnlyHandsOff() {
        val detail = openGoods(1)
        detail.findViewById<View>(R.id.tv_now_buy).performClick()
        val buy = ShadowDialog.getLatestDialog()
        // Row 1 of the dialog's list is the second model; choosing it also rewrites the spec line
        // on the detail page behind the dialog.
        buy.findViewById<RecyclerView>(R.id.recyclerView).row(1, R.id.rl_item).performClick()
        assertEquals("已选 50克装", detail.text(R.id.tv_spec))
        // One tap on the plus button is what the later "x2" on the order detail depends on.
        buy.findViewById<View>(R.id.iv_jia).performClick()
        buy.findViewById<View>(R.id.tv_buy).performClick()
        val confirm = follow(detail, GoodsConfirmAct::class.java)
        idleUntil("the default address") { confirm.text(R.id.tv_address).isNotEmpty() }
        assertEquals("736.00", confirm.text(R.id.tv_all_price))
        // A pay method must be chosen before paying; anOrderNeedsAPayMethod shows what happens
        // without one.
        confirm.findViewById<View>(R.id.rl_wei).performClick()
        confirm.findViewById<View>(R.id.tv_pay).performClick()
        // peekNextStartedActivity does not remove the intent, so follow can still consume it on
        // the next line.
        idleUntil("the new order") { shadowOf(confirm).peekNextStartedActivity() != null }
        val order = follow(confirm, GoodsOrderDetailAct::class.java)
        idleUntil("the order detail") { order.text(R.id.tv_order_num).isNotEmpty() }
        assertEquals("x2", order.text(R.id.tv_num))
        val id = order.intent.getIntExtra("id", 0)

        order.findViewById<View>(R.id.rl_wei).performClick()
        // On the order detail, paying again only yields a toast and starts no payment.
        order.findViewById<View>(R.id.tv_pay).performClick()
        assertEquals("请先安装微信", toastText())
        val saved = api("/user/goodsOrder/detail?id=$id").getJSONObject("data")
        assertEquals("736.00", saved.getString("amount"))
        // After the hand-off the saved order still has orderStatus 0 and keeps the total shown at
        // confirm.
        assertEquals(0, saved.getInt("orderStatus"))
    }

    @Test
    fun anOrderNeedsAPayMethod() {
        // The extras are the goods item id, the quantity and a chooseStock value, so the confirm
        // screen is opened without going through the detail page.
        val confirm = launch<GoodsConfirmAct>("id" to 3, "num" to 1, "chooseStock" to 100)
        idleUntil("the default address") { confirm.text(R.id.tv_address).isNotEmpty() }
        confirm.findViewById<View>(R.id.tv_pay).performClick()
        assertEquals("请选择支付方式", toastText())
        // A null peek proves that no next screen was started after the refused pay tap.
        assertNull(shadowOf(confirm).peekNextStartedActivity())
    }

    @Test
    fun collectGoods() {
        val detail = openGoods(3)
        detail.findViewById<View>(R.id.ll_take).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Row 0 of the dialog's list is what sets isFavorites on the detail.
        dialog.findViewById<RecyclerView>(R.id.recyclerView).row(0, R.id.rl_item).performClick()
        idleUntil("the collected state") { detail.isFavorites }
        val favs = api("/user/goodsItemFavorite/page?pageNum=1&pageSize=10").getJSONObject("data").getJSONArray("records")
        // The server's favourites page is scanned by goods name instead of by position, because
        // other favourites may be listed first.
        assertTrue((0 until favs.length()).any { favs.getJSONObject(it).getString("goodsName") == "星月菩提念珠" })
    }

    @Test
    fun searchGoodsByAHotWordAndKeepItInHistory() {
        val search = Robolectric.buildActivity(GoodsSearchAct::class.java).setup().get()
        val hot = search.findViewById<RecyclerView>(R.id.recyclerView)
        // The wait asks for more than one row before scanning for the word.
        idleUntil("the hot words") { (hot.adapter?.itemCount ?: 0) > 1 }
        // Hot words are ranked by how often they were searched, so other tests' searches move them.
        hot.row((0 until hot.adapter!!.itemCount).first { texts(hot.row(it)).contains("念珠") }, R.id.bga_reward).performClick()
        val list = follow(search, GoodsListAct::class.java)
        idleUntil("the results") { list.rows().isNotEmpty() }
        assertEquals(setOf("星月菩提念珠", "小叶紫檀手串"), list.rows().map { it.getString("title") }.toSet())
        // Besides the results, the word must be stored in the local search history that
        // OperationGoods reads.
        assertTrue(OperationGoods().dataQuery(search).contains("念珠"))
    }

    @Test
    fun sortGoodsByPrice() {
        val list = launch<GoodsListAct>("id" to 0)
        // The list for id 0 must hold all six goods before sorting, so the first-row checks
        // compare against the full set.
        idleUntil("the goods") { list.rows().size == 6 }
        // The first tap on the price header sorts dearest first; a second tap reverses the order.
        list.findViewById<View>(R.id.ll_price).performClick()
        idleUntil("dearest first") { list.rows().first().getString("title") == "铜鎏金观音像" }
        list.findViewById<View>(R.id.ll_price).performClick()
        idleUntil("cheapest first") { list.rows().first().getString("title") == "金刚经手抄本" }
    }

    @Test
    fun addAnAddressMakeItDefaultAndDeleteIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddressAddAct::class.java)
            .putExtra("address", "").putExtra("type", 0)
        val add = Robolectric.buildActivity(AddressAddAct::class.java, intent).setup().get()
        add.findViewById<EditText>(R.id.et_nickname).setText("李四")
        // This ten-digit mobile is refused on save, which is checked below before a valid number
        // is entered.
        add.findViewById<EditText>(R.id.et_mobile).setText("1390000000")
        add.findViewById<EditText>(R.id.et_address).setText("长安街1号")
        add.findViewById<View>(R.id.tv_address).performClick()
        // Submitting the region picker unchanged keeps its initial selection, which the next
        // assertion expects as the three-level region text.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("北京市 北京市 东城区", add.text(R.id.tv_address))
        add.findViewById<View>(R.id.tv_save).performClick()
        idleUntil("the short mobile refused, saving offered again") {
            // The wait needs both the toast and a re-enabled save button, so the second save is
            // not tapped while saving is still off.
            toastText() == "请输入正确的手机号" && add.findViewById<View>(R.id.tv_save).isEnabled
        }
        add.findViewById<EditText>(R.id.et_mobile).setText("13900000009")
        add.findViewById<View>(R.id.tv_save).performClick()
        // The form finishing is the sign that the save succeeded.
        idleUntil("the address saved") { add.isFinishing }

        val book = Robolectric.buildActivity(AddressAct::class.java).setup().get()
        idleUntil("the addresses") { book.rows().any { it.getString("nickname") == "李四" } }
        // Rows are found by nickname, because earlier runs or tests may have stored other
        // addresses before this one.
        val pos = book.rows().indexOfFirst { it.getString("nickname") == "李四" }
        val id = book.rows()[pos].getInt("id")
        val rows = book.findViewById<RecyclerView>(R.id.recyclerView)
        rows.row(pos, R.id.ll_set_default).performClick()
        // The row at the same position must turn into the default once the list reloads.
        idleUntil("the new default") { book.rows()[pos].getInt("isDefault") == 1 }
        // saved() fetches the address page anew on every call.
        fun saved() = api("/user/shipping/page?pageNum=1&pageSize=50").getJSONObject("data").getJSONArray("records")
        // The server lists the default address first, so record 0 must now be the new one.
        assertEquals(id, saved().getJSONObject(0).getInt("id"))
        assertEquals("北京市", saved().getJSONObject(0).getString("province"))

        rows.row(pos, R.id.ll_delete).performClick()
        // Delete asks for confirmation first; only the confirm tap removes the address.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the row removed") { book.rows().none { it.getInt("id") == id } }
        // Besides leaving the list, the address must be gone from the server's stored records.
        assertTrue((0 until saved().length()).none { saved().getJSONObject(it).getInt("id") == id })
    }

    @Test
    fun browseTheCategoryTreeIntoAList() {
        val sort = launch<SortAct>("id" to 0)
        val left = sort.findViewById<RecyclerView>(R.id.recyclerLeft)
        val right = sort.findViewById<RecyclerView>(R.id.recyclerRight)
        // The right side must show three subcategory groups before the left row is tapped.
        idleUntil("the categories") { (right.adapter?.itemCount ?: 0) == 3 }
        left.row(1, R.id.rl_item).performClick()
        @Suppress("UNCHECKED_CAST")
        val tops = (left.adapter as BGARecyclerViewAdapter<JSONObject>).data
        // Only the tapped top category, at index 1, is marked with status 1; the others stay 0.
        assertEquals(listOf(0, 1, 0), tops.map { it.getInt("status") })

        (right.row(1, R.id.rv_list) as RecyclerView).row(0, R.id.rl_item).performClick()
        val list = follow(sort, GoodsListAct::class.java)
        idleUntil("the category's goods") { list.rows().size == 2 }
        // The goods list receives the subcategory's id, 21, as its id extra, and two goods match
        // it.
        assertEquals(21, list.intent.getIntExtra("id", 0))
    }

    @Test
    fun confirmReceiptOfAShippedOrderThenDeleteIt() {
        val id = api("/goods/order/add", JSONObject().put("goodsItemId", 3).put("qty", 1).put("shippingName", "王慧")
            .put("shippingMobile", phone).put("shippingAddress", "文三路100号").put("shippingProvinceId", 330000)).getInt("data")
        TestBackend.server.markOrderPaid(id.toString())
        // The order is shipped as the second account, using the logistics number that the detail
        // screen later shows.
        api("/manage/goodsOrder/shipped", JSONObject().put("id", id).put("logisticsId", 1).put("logisticsNum", "SF100"), "13800000002")

        val orders = Robolectric.buildActivity(GoodsOrderAct::class.java).setup().get()
        // The all-orders tab is the fragment whose orderStatus is -1, and it is re-searched until
        // it is attached.
        fun tab() = orders.supportFragmentManager.fragments.filterIsInstance<GoodsOrderFragment>().firstOrNull { it.orderStatus == -1 }
        idleUntil("the tab 全部") { tab()?.view != null }
        val rows = tab()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        fun data() = (rows.adapter as BGARecyclerViewAdapter<JSONObject>).data
        idleUntil("my orders") { data().any { it.getInt("id") == id } }
        val pos = data().indexOfFirst { it.getInt("id") == id }
        assertEquals("等待收货", (rows.row(pos, R.id.tv_status) as TextView).text.toString())
        // In a row awaiting receipt, the tv_pay button leads to the order detail, as the next
        // follow expects.
        rows.row(pos, R.id.tv_pay).performClick()

        val order = follow(orders, GoodsOrderDetailAct::class.java)
        // Showing the shipping number means the detail has loaded the shipped order.
        idleUntil("the order") { order.text(R.id.tv_track_num) == "SF100" }
        order.findViewById<View>(R.id.tv_sure).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The comment button appearing is the sign that the confirmed receipt went through.
        idleUntil("the receipt") { order.findViewById<View>(R.id.tv_comment).visibility == View.VISIBLE }
        // After receipt the backend holds orderStatus 3.
        assertEquals(3, api("/user/goodsOrder/detail?id=$id").getJSONObject("data").getInt("orderStatus"))

        order.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Deleting the order closes the detail; the page query below confirms that the server no
        // longer lists it.
        idleUntil("the order deleted") { order.isFinishing }
        val left = api("/user/goodsOrder/page?pageNum=1&pageSize=50").getJSONObject("data").getJSONArray("records")
        assertTrue((0 until left.length()).none { left.getJSONObject(it).getInt("id") == id })
    }

    /** The shell's 首页 tab with its category tabs loaded. */
    private fun shopHome(): Pair<HostActivity, HomeFragment> {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // single() fails unless exactly one HomeFragment is attached to the host.
        val home = host.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Four category tabs must load before any tab or tile below is used.
        idleUntil("the category tabs") { (home.mAdapterSort?.itemCount ?: 0) == 4 }
        return host to home
    }

    @Test
    fun aCategoryTabShowsItsGoods() {
        val (_, home) = shopHome()
        home.requireView().findViewById<RecyclerView>(R.id.recyclerSort).row(1, R.id.ll_clcik).performClick()
        // Tapping category row 1 also moves the pager to page 1.
        assertEquals(1, home.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
        // The goods list sits two levels deep, in a GoodsFragment inside that page's SortFragment,
        // and it may not be attached yet.
        fun goods() = (home.fragments[1] as SortFragment).childFragmentManager.fragments.filterIsInstance<GoodsFragment>().firstOrNull()
        idleUntil("the category's goods") { goods()?.mAdapter?.data?.isNotEmpty() == true }
        assertEquals(setOf("沉香线香", "檀香盘香"), goods()!!.mAdapter!!.data.map { it.optString("title") }.toSet())
    }

    @Test
    fun aBrandTileOpensItsAd() {
        val (host, home) = shopHome()
        fun tiles() = (home.fragments[0] as SortFragment).view?.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the brand tiles") { (tiles()?.adapter?.itemCount ?: 0) > 0 }
        // Every intent queued while the home screen loaded is drained, so the next read returns
        // the tile's start.
        while (shadowOf(host).nextStartedActivity != null) continue
        tiles()!!.row(0, R.id.ll_merchant).performClick()
        val web = shadowOf(host).nextStartedActivity
        assertEquals(ThreeWebAct::class.java.name, web.component!!.className)
        // The tile opens the web screen with its ad's URL.
        assertEquals("https://example.com/activity", web.getStringExtra("url"))
    }

    @Test
    fun aFindAdTurnsTheOpenedFindTabToItsSubTab() {
        val (host, home) = shopHome()
        fun tiles() = (home.fragments[0] as SortFragment).view?.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the brand tiles") { (tiles()?.adapter?.itemCount ?: 0) > 1 }
        // Each tap idles the main looper, so the fragment switches it triggers have finished
        // before the next step.
        fun tap(v: View) = v.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        fun tap(id: Int) = tap(host.findViewById<View>(id))
        // single() fails unless exactly one of the three sub-tab markers is visible, so this also
        // checks that the markers exclude each other.
        fun marked() = listOf(R.id.iv_follow, R.id.iv_recommend, R.id.iv_doubts).single { host.findViewById<View>(it).visibility == View.VISIBLE }
        tap(R.id.tv_tab_find)
        idleUntil("the Find tab") { host.findViewById<View>(R.id.relative_doubts) != null }
        tap(R.id.relative_doubts)
        // The Find tab is left on the doubts sub-tab, so the ad must switch it.
        tap(R.id.tv_tab_home)
        // the seed's second brand tile, 热门推荐, links to Find's 推荐 (type 8)
        tap(tiles()!!.row(1, R.id.ll_merchant))
        assertTrue(host.findViewById<View>(R.id.tv_tab_find).isSelected)
        // The ad selects the Find tab and moves it to the recommend sub-tab instead of the one
        // last chosen.
        assertEquals(R.id.iv_recommend, marked())

        tap(R.id.relative_doubts)
        tap(R.id.tv_tab_home)
        tap(R.id.tv_tab_find)
        // Once the user picks a sub-tab again, going home and back keeps that choice.
        assertEquals(R.id.iv_doubts, marked())
    }

    @Test
    fun theGoodsIntroAdOpensItsGoods() {
        val detail = openGoods(1)
        // The intro ad on goods 1 opens the detail of goods 2.
        detail.findViewById<View>(R.id.iv_suyuan).performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(GoodsDetailAct::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("id", 0))
    }

    @Test
    fun goodsParametersAndABuyerShowOpen() {
        val detail = openGoods(3)
        detail.findViewById<RecyclerView>(R.id.recyclerParameter).row(0, R.id.ll_clcik).performClick()
        // Tapping the first parameter row shows a GoodsParaDialog.
        assertTrue(ShadowDialog.getLatestDialog() is GoodsParaDialog)
        val posts = detail.findViewById<RecyclerView>(R.id.recyclerSunbathing)
        assertOpensFirstPost(detail, posts, R.id.ll_clcik)
    }

    @Test
    fun aBuyerPostOpensFromTheGoodsPosts() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsCommentAct::class.java)
            .putExtra("id", 3).putExtra("position", 0).putExtra("shareNum", "1").putExtra("commentNum", "0")
        val posts = Robolectric.buildActivity(GoodsCommentAct::class.java, intent).setup().get()
        idleUntil("the buyer posts") { (posts.findViewById<RecyclerView>(R.id.recycler_recommend)?.adapter?.itemCount ?: 0) > 0 }
        val list = posts.findViewById<RecyclerView>(R.id.recycler_recommend)
        assertOpensFirstPost(posts, list, R.id.ll_item1)
    }

    @Test
    fun aFavouriteOpensItsGoods() {
        // A separate account is used, so the favourite created below does not show up in the seed
        // believer's lists.
        val fan = "13800000061"
        startSession(fan)
        // This favourite, of type 6 and id 5, is expected to open goods 3.
        api("/user/favorite", JSONObject().put("favoriteFromId", 5).put("favoriteFromType", 6), fan)
        val favs = launch<GoodsCollectionAct>("id" to 0)
        idleUntil("my favourites") { favs.rows().isNotEmpty() }
        favs.findViewById<RecyclerView>(R.id.recyclerView).row(0, R.id.ll_root).performClick()
        val next = shadowOf(favs).nextStartedActivity
        assertEquals(GoodsDetailAct::class.java.name, next.component!!.className)
        assertEquals(3, next.getIntExtra("id", 0))
    }

    @Test
    fun aPriceGameRowOpensItsDetail() {
        val list = Robolectric.buildActivity(MarketingListAct::class.java).setup().get()
        idleUntil("the price game goods") { list.rows().isNotEmpty() }
        list.findViewById<RecyclerView>(R.id.recyclerView).row(0, R.id.layout_item).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(MarketingDetailAct::class.java.name, next.component!!.className)
        // The detail receives the id of the row that was tapped.
        assertEquals(list.rows()[0].getInt("id"), next.getIntExtra("id", 0))
    }

    @Test
    fun theShortcutMenuOpensMyFavouritesFootprintsAndMyPage() {
        val detail = openGoods(1)
        // The menu is reopened on each call, because a tap in it starts another screen; the menu
        // is found as the parent of its home item.
        fun tap(label: String): Intent {
            detail.findViewById<View>(R.id.iv_sandian).performClick()
            val menu = ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_home).parent as ViewGroup
            (0 until menu.childCount).map { menu.getChildAt(it) }.single { texts(it) == listOf(label) }.performClick()
            return shadowOf(detail).nextStartedActivity
        }
        assertEquals(GoodsCollectionAct::class.java.name, tap("收藏").component!!.className)
        assertEquals(HistoryActivity::class.java.name, tap("足迹").component!!.className)
        val me = tap("我的")
        assertEquals(HostActivity::class.java.name, me.component!!.className)
        // The my-page entry opens the host activity at position 3.
        assertEquals(3, me.getIntExtra("position", 0))
    }
}
