/*
 * Drives the practice screens as the believer that signIn starts, each test building one screen
 * with Robolectric. Saves, sign-ins, favourites and medals are confirmed on the server with
 * serverRow. The wooden fish and chant tests call sounds before building their screen so that the
 * shadow media player can play clips. Dialogs are reached through ShadowDialog, and the one popup
 * through the application shadow. The local api helper fixes the phone so that setup calls run as
 * the same user.
 */
package com.velvaro.yunshanwu.practice

import com.velvaro.yunshanwu.signIn
import com.velvaro.yunshanwu.texts
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.toastText
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.text
import com.velvaro.yunshanwu.ui.main.ui.MedalAct
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct
import com.velvaro.yunshanwu.ui.practice.ui.JapaAct
import com.velvaro.yunshanwu.ui.practice.ui.JapaDetailAct
import com.velvaro.yunshanwu.ui.practice.ui.MuyuAct
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureAct
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureCollectionAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Practice (jobs H) through the app's own screens, signed in as the believer 13800000001. */
@RunWith(RobolectricTestRunner::class)
class PracticeTest {

    @Test
    fun woodenFishCountsTapsAndKeepsTheCount() {
        signIn()
        sounds()
        val fish = Robolectric.buildActivity(MuyuAct::class.java).setup().get()
        val number = fish.findViewById<TextView>(R.id.tv_number)
        fish.findViewById<View>(R.id.iv_muyu).performClick()
        // Each tap on iv_muyu adds one to the count shown in tv_number.
        assertEquals("1", number.text.toString())
        fish.findViewById<View>(R.id.iv_save).performClick()
        idleUntil("the dedication verse") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The save toast appears after the dedication dialog is confirmed.
        assertEquals("保存记录回向成功", toastText())
        idleUntil("the merit saved") { fish.isFinishing }
        assertNotNull(serverRow("fishLogs") { it.int("userId") == 1 })

        val again = Robolectric.buildActivity(MuyuAct::class.java).setup().get()
        // A second, new screen must start from the saved count, so the count outlives the first
        // activity.
        assertEquals("1", again.findViewById<TextView>(R.id.tv_number).text.toString())
    }

    @Test
    fun woodenFishWithNothingTappedHasNothingToSave() {
        signIn()
        val fish = Robolectric.buildActivity(MuyuAct::class.java).setup().get()
        fish.findViewById<View>(R.id.iv_save).performClick()
        // With no taps, saving only shows a toast.
        assertEquals("当前无可保存的记录", toastText())
    }

    @Test
    fun chantWithTheCounterAndSaveTheRecord() {
        signIn()
        sounds()
        val japa = Robolectric.buildActivity(JapaAct::class.java).setup().get()
        val list = japa.findViewById<RecyclerView>(R.id.recyclerView)
        // A view holder at position 0 means the first row has been laid out and can be clicked.
        idleUntil("the chants") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()

        val chant = follow(japa, JapaDetailAct::class.java)
        chant.findViewById<View>(R.id.iv_muyu).performClick()
        assertEquals("1", chant.findViewById<TextView>(R.id.tv_number).text.toString())
        chant.findViewById<View>(R.id.iv_save).performClick()
        idleUntil("the dedication verse") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil("the record saved") { chant.isFinishing }
        assertEquals("保存记录回向成功", toastText())
        // The saved record must name the chant that was opened, matched through the detail
        // screen's id extra.
        assertNotNull(serverRow("japaLogs") { it.int("userId") == 1 && it.int("japaId") == chant.intent.getIntExtra("id", 0) })
    }

    @Test
    fun signInForTheDay() {
        signIn()
        val sign = Robolectric.buildActivity(SignIndexAct::class.java).setup().get()
        val button = sign.findViewById<TextView>(R.id.tv_sign)
        // Before signing in the button reads 立即签到, and afterwards it reads 查看日签.
        idleUntil("the sign-in page") { button.text.toString() == "立即签到" }
        button.performClick()
        idleUntil("the signed state") { button.text.toString() == "查看日签" }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(serverRow("signins") { it.int("userId") == 1 })
        // the reminder starts off, so the first tap turns it on
        sign.findViewById<View>(R.id.is_remind).performClick()
        // The reminder is stored as the string "true"; the empty default means an unset key fails
        // the check.
        assertEquals("true", SPUtils.get(Configs.BaseKey.IS_SIGN_REMIND, ""))
    }

    @Test
    fun openAScriptureToRead() {
        signIn()
        val shelf = Robolectric.buildActivity(ScriptureAct::class.java).setup().get()
        val books = shelf.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the scriptures") { books.findViewHolderForAdapterPosition(0) != null }
        books.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()

        val book = follow(shelf, BookReadActivity::class.java)
        val name = book.intent.getStringExtra("name")!!
        idleUntil("the book") { texts(book.window.decorView).contains(name) }
        assertTrue(texts(book.window.decorView).contains("全文"))
    }

    @Test
    fun aBookOnTheShelfOpensAndOneIsRemoved() {
        signIn()
        // Books 1 and 2 are favourited before the shelf is built, so the shelf must show exactly
        // two rows.
        for (book in listOf(1, 2)) api("/user/favorite", JSONObject().put("favoriteFromType", 1).put("favoriteFromId", book))
        val shelf = Robolectric.buildActivity(ScriptureCollectionAct::class.java).setup().get()
        val books = shelf.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the shelf") { books.adapter!!.itemCount == 2 }
        books.row(0, R.id.iv_delete).performClick()
        // Opening row 0 queues the reader with that book's id, kept here as opened.
        val read = shadowOf(shelf).nextStartedActivity
        assertEquals(BookReadActivity::class.java.name, read.component!!.className)
        val opened = read.getIntExtra("id", 0)

        shelf.findViewById<View>(R.id.toolbar_right_img).performClick()
        // The popup's ll_tiwen entry switches the shelf so that book_status can mark a row.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ll_tiwen).performClick()
        books.row(0, R.id.book_status).performClick()
        // Marking row 0 must set the chosen count to one.
        assertEquals("1", shelf.text(R.id.tv_choose_num))
        shelf.findViewById<View>(R.id.tv_delete).performClick()
        idleUntil("the book removed") { serverRow("favorites") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == opened } == null }
        // Ids 1 and 2 sum to 3, so 3 - opened is the other book: if opened is 1 it is 2, and the
        // reverse.
        assertNotNull(serverRow("favorites") { it.int("userId") == 1 && it.int("type") == 1 && it.int("fromId") == 3 - opened })
        // The same favourite call is made once more for the book that stayed on the shelf.
        api("/user/favorite", JSONObject().put("favoriteFromType", 1).put("favoriteFromId", 3 - opened))
    }

    @Test
    fun aMedalIsWornAndTheServerKeepsIt() {
        signIn()
        val medals = Robolectric.buildActivity(MedalAct::class.java).setup().get()
        val wall = medals.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the medals") { wall.adapter!!.itemCount > 0 }
        // 持戒 (level 2): earned with 560 merit points, while the current level 3 is worn
        wall.row(1, R.id.iv_item).performClick()
        val medal = ShadowDialog.getLatestDialog()
        // An earned medal that is not being worn offers the 佩戴徽章 action.
        assertEquals("佩戴徽章", medal.findViewById<TextView>(R.id.tv_wear).text.toString())
        medal.findViewById<View>(R.id.tv_wear).performClick()
        idleUntil("the medal worn") { toastText() == "佩戴成功" }
        // The server's user 1 must now hold level 2 as its worn level.
        assertEquals(2, serverRow("users") { it.int("id") == 1 }!!.int("levelId"))
    }

    // ---- helpers ----

    /** A call to the stand-in as 13800000001, as another screen would make it. */
    private fun api(path: String, body: JSONObject) = com.velvaro.yunshanwu.api("13800000001", path, body)


    /** Robolectric's media player knows no media: let it play the app's raw sounds as short clips. */
    private fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
}
