/*
 * Drives two community flows end to end under Robolectric. The first shares a goods card from the
 * goods detail screen to a followed user over the IM. The second posts a title, text and pictures
 * tied to an order, and a third test covers a picture file that vanishes before sending. Each test
 * first calls signIn so the app session and the IM login use the same phone number, then clicks
 * through real activities and fragments, waiting with idleUntil for asynchronous loads. Results
 * are checked against toasts, IM messages read by reflection, backend rows and uploaded bytes
 * fetched over HTTP.
 */
package com.velvaro.yunshanwu.community

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import com.google.gson.JsonObject
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuicore.TUILogin
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.TestBackend
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.miaoli.release.fragment.AddDynamicFragment
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.miaoli.user.fragment.FollowFragment1
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.ui.find.FindFragment
import com.velvaro.yunshanwu.ui.find.fragment.RecommendFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.FakeMediaProvider
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** Sending to chat contacts (F3, from the share sheet B8) and posting pictures (E1, from a purchase B14). */
@RunWith(RobolectricTestRunner::class)
class ShareAndPostTest {

    @Test
    fun sendAGoodsCardToAFollowedUserPickedInTheShareList() {
        // 13800000001 sends; the card is later looked up in 13800000002's conversation with this
        // sender.
        signIn("13800000001")
        val goods = Robolectric.buildActivity(GoodsDetailAct::class.java, Intent().putExtra("id", 1)).setup().get()
        // Waits for the goods name so the share starts from a screen whose goods data has loaded.
        idleUntil("the goods detail") { goods.text(R.id.tv_goods_name).isNotEmpty() }
        goods.findViewById<View>(R.id.iv_share).performClick()
        // tap fails the test if no view in the sheet matches the label.
        ShadowDialog.getLatestDialog().tap("发送给好友")

        // The share list is the activity started by the sheet entry; follow picks it up from the
        // goods screen.
        val share = follow(goods, ShareListAct::class.java)
        share.findViewById<View>(R.id.tv_follow).performClick()
        // Idling the main looper lets the tab switch settle, so the single FollowFragment1 can be
        // found below.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val follows = share.supportFragmentManager.fragments.filterIsInstance<FollowFragment1>().single().requireView()
        val list = follows.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the followed users") { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val at = (list.adapter as BGARecyclerViewAdapter<JSONObject>).data.indexOfFirst { it.getString("phone") == "13800000002" }
        list.row(at, R.id.ll_clcik).performClick()
        follows.findViewById<View>(R.id.tv_send).performClick()
        // The share list finishing is the only signal that sending has ended.
        idleUntil("the card sent") { share.isFinishing }

        assertEquals("发送成功", toastText())
        // Conversations are kept under owner then peer, so the received card sits in the
        // recipient's conversation; the last message's custom element holds UTF-8 JSON.
        val card = JSONObject(String(imMessages("13800000002", "13800000001").last().customElem.data, Charsets.UTF_8))
        assertEquals("goods", card.getString("businessID"))
        assertEquals(1, card.getInt("goodsId"))
        assertEquals("沉香线香", card.getString("goodsName"))
    }

    @Test
    fun postTextAndTwoPicturesAboutAPurchase() {
        signIn("13800000004")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        // Registers FakeMediaProvider under the MediaStore authority so putPicture's insert and
        // query resolve and the grid can list the pictures.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        val pictures = listOf(putPicture("lotus.jpg", Color.RED), putPicture("incense.jpg", Color.BLUE))

        // the share button of goods order 2 (13800000004's) opens the post screen with the order's id
        val add = Robolectric.buildActivity(AddFindAct::class.java, Intent().putExtra("id", 2)).setup().get()
        val grid = add.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one item means at least one picture has joined the camera tile.
        idleUntil("the device's pictures in the grid") { (grid.adapter?.itemCount ?: 0) > 1 }
        assertEquals(3, grid.adapter!!.itemCount) // the camera tile and the two pictures
        // Position 0 is the camera tile, so positions 1 and 2 are the two pictures; selecting both
        // sets the counter label to 2.
        grid.row(1, R.id.ll_talk).performClick()
        grid.row(2, R.id.ll_talk).performClick()
        assertEquals("已选（2）", add.text(R.id.tv_choose_num))
        add.findViewById<View>(R.id.tv_next).performClick()
        val form = add.supportFragmentManager.fragments.filterIsInstance<AddDynamicFragment>().single().requireView()
        form.findViewById<EditText>(R.id.et_title).setText("请回的念珠")
        form.findViewById<EditText>(R.id.et_content).setText("手串做工很好，香味淡雅。")
        add.findViewById<View>(R.id.tv_send).performClick()
        // A newly started activity is taken as the end of sending; follow picks it up further
        // down.
        idleUntil("the post sent") { shadowOf(add).peekNextStartedActivity() != null }

        assertEquals("发布成功", toastText())
        val post = serverRow("dynamics") { it.str("title") == "请回的念珠" }!!
        assertEquals("手串做工很好，香味淡雅。 ", post.str("dynamicDes"))
        // Goods id 3 is expected although the screen was opened with order id 2, so the post is
        // tied to the order's goods rather than to the id passed in.
        assertEquals(3, post.int("goodsId"))
        // dynamicImgs is a comma-separated list of uploaded paths, one per picture.
        val imgs = post.str("dynamicImgs").split(",")
        assertEquals(2, imgs.size)
        // Compared as sets so upload order does not matter; each path's bytes are fetched from the
        // backend and must equal one of the JPEGs written by putPicture.
        assertEquals(pictures.map { it.toList() }.toSet(), imgs.map { uploaded(it).toList() }.toSet())

        val host = follow(add, HostActivity::class.java)
        val find = host.supportFragmentManager.fragments.filterIsInstance<FindFragment>().single()
        val feed = find.childFragmentManager.fragments.filterIsInstance<RecommendFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recycler_recommend)
        @Suppress("UNCHECKED_CAST")
        fun inFeed() = (feed.adapter as BGARecyclerViewAdapter<JSONObject>?)?.data?.firstOrNull { it.getInt("id") == post.int("id") }
        idleUntil("the post in the Find feed") { inFeed() != null }
        // The feed item's imgStr is expected to be the first uploaded path.
        assertEquals(imgs[0], inFeed()!!.getString("imgStr"))
    }

    @Test
    fun aPictureThatCannotBeUploadedGivesTheSendButtonBack() {
        signIn("13800000004")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        putPicture("lotus.jpg", Color.RED)
        putPicture("incense.jpg", Color.BLUE)
        val add = Robolectric.buildActivity(AddFindAct::class.java, Intent().putExtra("id", 2)).setup().get()
        val grid = add.findViewById<RecyclerView>(R.id.recyclerView)
        // More than two items means both pictures are present before positions 1 and 2 are
        // selected.
        idleUntil("the device's pictures in the grid") { (grid.adapter?.itemCount ?: 0) > 2 }
        grid.row(1, R.id.ll_talk).performClick()
        grid.row(2, R.id.ll_talk).performClick()
        add.findViewById<View>(R.id.tv_next).performClick()
        val form = add.supportFragmentManager.fragments.filterIsInstance<AddDynamicFragment>().single()
        form.requireView().findViewById<EditText>(R.id.et_title).setText("未发出的念珠")
        // the second picture is gone from the device before it is sent
        File(form.mAdapterImg!!.data[1]).delete()
        val send = add.findViewById<View>(R.id.tv_send)
        send.performClick()
        // The button coming back enabled marks the end of the failed send.
        idleUntil("the send button back") { send.isEnabled }
        // After the failure, the latest dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The failed send must leave no post with this title on the backend.
        assertNull(serverRow("dynamics") { it.str("title") == "未发出的念珠" })
    }

    // ---- helpers ----

    /** A signed-in session for [phone], signed in to the IM as well, as the sign-in screens leave it. */
    private fun signIn(phone: String) {
        startSession(phone)
        // Logs the IM in as the same phone with a signature built from it; with a null callback,
        // completion is seen only by polling loginUser.
        TUILogin.login(RuntimeEnvironment.getApplication(), 1400746702, phone, "sig-$phone", null)
        idleUntil("the IM sign-in") { V2TIMManager.getInstance().loginUser == phone }
    }

    /** Taps the view of the sheet that is labelled [label]. */
    private fun Dialog.tap(label: String) {
        val found = ArrayList<View>()
        // findViewsWithText matches views whose text, or with this flag content description,
        // contains the label ignoring case; the first match is clicked.
        window!!.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        assertTrue("the sheet has no $label", found.isNotEmpty())
        found[0].performClick()
    }

    /** Puts a JPEG made now into the device's picture store (the file at the path the store gives it) and gives its bytes. */
    private fun putPicture(name: String, color: Int): ByteArray {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The insert only yields a URI; the store picks the file path, which is read back through
        // the DATA column and then written so the file exists where the app reads it.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        // A 64×48 bitmap filled with one colour, compressed at JPEG quality 90; different colours
        // give the two pictures different bytes for the set comparison.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val path = resolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Parent folders are created first because the store's path may point into folders that do
        // not exist yet.
        File(path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        return bytes
    }

    /** The bytes the stand-in server holds at an uploaded path (served at its cosUrl). */
    private fun uploaded(path: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl() + "/cos/" + path).build())
            .execute().use { it.body()!!.bytes() }

    /** The C2C messages in [owner]'s conversation with [peer], as the IM stand-in keeps them. */
    @Suppress("UNCHECKED_CAST")
    private fun imMessages(owner: String, peer: String): List<V2TIMMessage> {
        val im = V2TIMManager.getInstance()
        // Locking the manager keeps the conversation map from changing while it is read; toList
        // returns a copy, and a missing conversation gives an empty list.
        synchronized(im) {
            val all = V2TIMManager::class.java.getDeclaredField("conversations").apply { isAccessible = true }.get(im) as Map<String, Map<String, Any>>
            val conversation = all[owner]?.get(peer) ?: return emptyList()
            return (conversation.javaClass.getDeclaredField("messages").apply { isAccessible = true }.get(conversation) as List<V2TIMMessage>).toList()
        }
    }

    /**
     * A missing or JSON-null field becomes the empty string, so comparisons against it never
     * throw.
     */
    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
