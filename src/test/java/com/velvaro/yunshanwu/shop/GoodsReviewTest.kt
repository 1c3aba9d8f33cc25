/*
 * Checks that photos attached to a goods review appear on the goods review screen. The test first
 * drives an order through the backend: the buyer places it, the test server marks it paid, a
 * second account ships it, and the buyer confirms receipt and evaluates it with two photo paths.
 * Only after that does it build the goods detail for goods 2 and tap its more-comments row. It
 * then follows into the review screen and waits for the review fragment and its list before
 * reading the first row's photo layout. All five API steps finish before any screen exists, so the
 * review is already stored when the list loads.
 */
package com.velvaro.yunshanwu.shop

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.miaoli.main.act.GoodsCommentAct
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.main.fragment.GoodsCommentFragment
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.utils.bga.BGASortableNinePhotoLayout1
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The goods reviews (job B9) when a buyer's review (B13) carries photos, seen by the seed believer. */
@RunWith(RobolectricTestRunner::class)
class GoodsReviewTest {
    private val phone = "13800000001"

    @Test
    fun aReviewWithPhotosShowsThemInTheGoodsReviews() {
        startSession(phone)
        // A received order of goods 2 (item 3), reviewed with two photos.
        val id = api("/goods/order/add", JSONObject().put("goodsItemId", 3).put("qty", 1).put("shippingName", "王慧")
            .put("shippingMobile", phone).put("shippingAddress", "文三路100号").put("shippingProvinceId", 330000)).getInt("data")
        // markOrderPaid takes the order id as a string, while the add call returned it as an int.
        TestBackend.server.markOrderPaid(id.toString())
        // The third argument overrides the default caller, so shipping is requested by a different
        // account than the buyer.
        api("/manage/goodsOrder/shipped", JSONObject().put("id", id).put("logisticsId", 1).put("logisticsNum", "SF100"), "13800000002")
        api("/user/goodsOrder/receipt", JSONObject().put("id", id))
        // The evaluate body sends the order id under the key itemId and joins both photo paths
        // into one comma-separated string.
        val review = api("/user/goodsOrder/evaluate", JSONObject().put("itemId", id).put("content", "香气清雅").put("grade", 5)
            .put("physicalImgs", "img/goods/2-1.png,img/goods/2-2.png"))
        // The whole response is the assertion message, so a code other than 200 shows the server's
        // reply.
        assertEquals(review.toString(), 200, review.getInt("code"))

        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct::class.java).putExtra("id", 2)
        val detail = Robolectric.buildActivity(GoodsDetailAct::class.java, intent).setup().get()
        // The goods name is filled only once the detail has loaded, so the tap on the comment row
        // waits for it.
        idleUntil("the goods detail") { detail.text(R.id.tv_goods_name).isNotEmpty() }
        detail.findViewById<View>(R.id.rl_more_comment).performClick()

        val reviews = follow(detail, GoodsCommentAct::class.java)
        // This is a function rather than a value because the fragment may not be attached yet, so
        // each poll searches again.
        fun tab() = reviews.supportFragmentManager.fragments.filterIsInstance<GoodsCommentFragment>().firstOrNull()
        idleUntil("the tab 评价") { tab()?.view != null }
        val list = tab()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        fun data() = (list.adapter as BGARecyclerViewAdapter<JSONObject>).data
        idleUntil("the reviews") { data().isNotEmpty() }
        val photos = list.row(0, R.id.main_photosl) as BGASortableNinePhotoLayout1
        assertEquals(View.VISIBLE, photos.visibility)
        // The layout holds full addresses: each stored relative path prefixed with Apps.imgIP,
        // kept in the order the paths were joined.
        assertEquals(listOf(Apps.imgIP + "img/goods/2-1.png", Apps.imgIP + "img/goods/2-2.png"), photos.data)
    }

    /**
     * This forwards to the shared api helper with the caller's phone first, and the caller
     * defaults to the buyer.
     */
    private fun api(path: String, body: JSONObject, who: String = phone) = com.velvaro.yunshanwu.api(who, path, body)
}
