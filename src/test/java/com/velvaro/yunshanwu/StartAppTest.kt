/*
 * Drives the launcher activity against the test backend in two runs. The first is a first launch
 * without privacy consent: accepting the terms dialog leads through config loading to the sign-in
 * screens. The second is a signed-in launch that opens the main shell and visits each of its four
 * tabs. Each screen reached is saved as a screenshot.
 */
package com.velvaro.yunshanwu

import android.widget.TextView
import com.lzy.okgo.OkGo
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.login.LoginCodeActivity
import com.velvaro.yunshanwu.ui.login.SplashAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, as the README's start command runs it: the launcher from the manifest against the backend
 * stand-in, with a screenshot of each screen it reaches in target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

    @Test
    fun firstLaunchAsksForConsentThenLoadsConfigAndOffersSignIn() {
        // consent = false leaves the terms unaccepted, so the splash shows its terms dialog
        // instead of moving on.
        startSession(consent = false)
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        val terms = ShadowDialog.getLatestDialog()
        assertTrue(terms.isShowing)
        screenshot(terms.window!!.decorView, "01_splash_terms")

        terms.findViewById<TextView>(R.id.text_order_sure).performClick()
        idleUntil("the sign-in screen") { shadowOf(splash).peekNextStartedActivity() != null }
        // The splash has loaded its config by now. The image host is the backend's base URL with
        // /cos/ appended.
        assertEquals(TestBackend.server.baseUrl() + "/cos/", Apps.imgIP)

        val oneClick = follow(splash, LoginActivity::class.java)
        // LoginActivity starts LoginCodeActivity without any input here, so the test waits for
        // that start instead of acting on the screen.
        idleUntil("the code sign-in fallback") { shadowOf(oneClick).peekNextStartedActivity() != null }
        screenshot(follow(oneClick, LoginCodeActivity::class.java), "02_sign_in")
    }

    @Test
    fun signedInSessionOpensTheShellWithItsFourTabs() {
        startSession("13800000001")
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        idleUntil("the main shell") { shadowOf(splash).peekNextStartedActivity() != null }
        val host = follow(splash, HostActivity::class.java)
        for ((tab, name) in listOf("03_home", "04_find", "05_messages", "06_me").withIndex()) {
            host.chooseView(tab)
            // The tab switch is waited on, not assumed, before the tab's requests are awaited.
            idleUntil("tab $tab", 5000) { host.mCurrentIndex == tab }
            // the tab's requests answered and their answers shown (a page may chain a second request)
            idleUntil("tab $tab's answers") {
                // The running calls and the main looper must both be idle at the same moment,
                // because an answer handled on the looper can start a further request.
                OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 &&
                    shadowOf(android.os.Looper.getMainLooper()).isIdle
            }
            // One more second of looper time lets delayed UI work run before the capture.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            screenshot(host, name)
        }
    }
}
