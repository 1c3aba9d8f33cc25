/*
 * Drives the older MainActivity shell under Robolectric. Each test calls startSession first and
 * then builds and sets up an activity. A tab is reached by clicking its row in the rvTab list and
 * is then fetched through tab, which looks the fragment up by its index tag. Screen text is
 * checked against what the test server holds, read through serverRow. Started screens are taken
 * from the shadow activity's queue or through follow. The first test also destroys the shell to
 * check that it releases its bound player service. The other two tests cover the temple search and
 * a user page whose refresh layout directly wraps its content.
 */
package com.velvaro.yunshanwu.legacy

import com.velvaro.yunshanwu.texts
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.MainActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.follow
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.int
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.row
import com.velvaro.yunshanwu.serverRow
import com.velvaro.yunshanwu.startSession
import com.velvaro.yunshanwu.ui.main.MainFragment
import com.velvaro.yunshanwu.ui.main.ui.SearchResultAct
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.ui.practice.PracticeFragment
import com.velvaro.yunshanwu.ui.practice.QuickControlsFragment
import com.velvaro.yunshanwu.ui.temple.TempleFragment
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.user.UserFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The older main shell `MainActivity` (jobs M0-M3: its tabs, temple and scripture lists, mini player), and a screen whose refresh layout holds its content. */
@RunWith(RobolectricTestRunner::class)
class LegacyShellTest {

    @Test
    fun theOlderShellLoadsItsFourTabsAndOpensATempleAndABook() {
        // The session has to exist before the activity is built, so the shell's first requests run
        // as this phone's user.
        startSession("13800000001")
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = shell.get()
        val tabs = main.findViewById<RecyclerView>(R.id.rvTab)

        val home = tab(main, 0) as MainFragment
        // The nickname view starts empty, so any text at all means the profile answer has arrived.
        // Only then is it compared with the users row whose phone matches the session.
        idleUntil("the home tab's profile") { home.requireView().findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
        assertEquals(serverRow("users") { it.get("phone")?.asString == "13800000001" }!!.get("nickName").asString,
            home.requireView().findViewById<TextView>(R.id.tv_nickName).text.toString())

        // Clicking row 1 of the tab bar selects the temple tab; tab then waits until the fragment
        // tagged "1" has a view.
        tabs.row(1, R.id.itemLayout).performClick()
        val temples = (tab(main, 1) as TempleFragment).requireView().findViewById<RecyclerView>(R.id.recycler_temple)
        idleUntil("the temples") { (temples.adapter?.itemCount ?: 0) > 0 }
        temples.row(0, R.id.text_reply).performClick()
        // nextStartedActivity removes the intent that the click queued. The temple is then looked
        // up by its id extra, so a missing extra (read as 0) fails assertNotNull.
        val temple = shadowOf(main).nextStartedActivity
        assertEquals(TempleDetailAct::class.java.name, temple.component!!.className)
        assertNotNull(serverRow("temples") { it.int("id") == temple.getIntExtra("id", 0) })

        tabs.row(2, R.id.itemLayout).performClick()
        val practice = (tab(main, 2) as PracticeFragment).requireView()
        val books = practice.findViewById<RecyclerView>(R.id.recycler_book)
        idleUntil("the scriptures") { (books.adapter?.itemCount ?: 0) > 0 }
        books.row(0, R.id.iv_books).performClick()
        val book = follow(main, BookReadActivity::class.java)
        val name = book.intent.getStringExtra("name")!!
        // The reader counts as loaded once the book name from its own intent appears somewhere in
        // its window's text.
        idleUntil("the book") { texts(book.window.decorView).contains(name) }

        // a sound from the list plays in the mini player
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        val sounds = practice.findViewById<RecyclerView>(R.id.recycler_sound)
        idleUntil("the sounds") { (sounds.adapter?.itemCount ?: 0) > 0 }
        // Clicking iv_delete in the first sound row starts playback. The media info provider set
        // above gives every source a 300 ms duration and no preparation delay.
        sounds.row(0, R.id.iv_delete).performClick()
        // The mini player is a QuickControlsFragment in the activity's own fragment manager;
        // waiting for its view means it has been created, not just added.
        idleUntil("the mini player") { main.supportFragmentManager.fragments.any { it is QuickControlsFragment && it.view != null } }
        val player = main.supportFragmentManager.fragments.first { it is QuickControlsFragment }.requireView()
        val sound = AudioPlayer.get().musicList[0]
        // The title line joins the first queued item's title and artist with a hyphen. For
        // example, title "A" and artist "B" give "A-B".
        assertEquals("${sound.title}-${sound.artist}", player.findViewById<TextView>(R.id.tv_title).text.toString())

        tabs.row(3, R.id.itemLayout).performClick()
        val me = (tab(main, 3) as UserFragment).requireView()
        idleUntil("the me tab's profile") { me.findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
        // No text on the me tab may contain the refresh layout's class name.
        assertFalse(texts(me).any { it.contains("SmartRefreshLayout") })

        // closed, the shell gives the player service back, and the player and notice timer going on call none of its views
        val bound = shadowOf(main.application).boundServiceConnections.size
        // The count is taken before closing, so the assertion below demands that exactly one bound
        // connection is dropped by destroy.
        shell.pause().stop().destroy()
        assertEquals(bound - 1, shadowOf(main.application).boundServiceConnections.size)
        // With the shell gone, moving the player on and idling past 181 seconds runs the player
        // callbacks and delayed posts. The test only needs none of them to throw on the destroyed
        // views.
        AudioPlayer.get().next()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181))
        // idleFor moves only the Looper's clock, so this waits one more real second for work that
        // depends on wall-clock time.
        val end = System.currentTimeMillis() + 1000
        idleUntil("the timer's reload") { System.currentTimeMillis() > end }
    }

    @Test
    fun theTempleTabsSearchListsTheTempleTyped() {
        startSession("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RecyclerView>(R.id.rvTab).row(1, R.id.itemLayout).performClick()
        val temples = tab(main, 1).requireView()
        // The search result must hold exactly the one temple whose name was typed; any extra match
        // fails the list comparison below.
        temples.findViewById<EditText>(R.id.et_search).setText("普照寺")
        temples.findViewById<View>(R.id.tv_search).performClick()
        val found = follow(main, SearchResultAct::class.java).findViewById<RecyclerView>(R.id.recyclerTemple)
        idleUntil("the temple found") { (found.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("普照寺"), (0 until found.adapter!!.itemCount).map { (found.row(it, R.id.tv_title) as TextView).text.toString() })
    }

    @Test
    fun aUsersPageShowsItsPostsInsideTheRefreshLayout() {
        startSession("13800000001")
        // The page is built directly with a uid extra of 2, without going through the shell.
        val page = Robolectric.buildActivity(UserHomeAct::class.java, Intent().putExtra("uid", 2)).setup().get()
        idleUntil("the user's page") { page.findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // assertSame requires the refresh layout to be the immediate parent of the content
        // container, not a more distant ancestor.
        assertSame(refresh, page.findViewById<View>(R.id.fragment_content_2).parent)
        assertFalse(texts(page.window.decorView).any { it.contains("SmartRefreshLayout") })
    }

    // ---- helpers ----

    private fun tab(main: MainActivity, index: Int): Fragment {
        // Each tab fragment is tagged with its index as a string. The fragment can be added before
        // its view exists, so the wait is on the view.
        idleUntil("tab $index") { main.supportFragmentManager.findFragmentByTag("$index")?.view != null }
        // The wait above has already seen this tag with a view, so the lookup returns that
        // fragment.
        return main.supportFragmentManager.findFragmentByTag("$index")!!
    }
}
