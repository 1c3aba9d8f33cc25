package com.velvaro.yunshanwu

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.UserInfo
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.service.PlayService
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The backend stand-in on a free loopback port; HttpUrls takes its host from the setting before first use. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("yunshanwu.base", it.baseUrl()) }
    }
}

/** Runs the main looper (OkGo answers and delayed tasks land there) until [done] holds. */
fun idleUntil(what: String, timeoutMs: Long = 20000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/**
 * The backend stand-in, and the player service that every screen binds (the system hands its binder over);
 * with [consent] the privacy terms accepted and, with [phone], a signed-in session as the sign-in screens leave it.
 */
fun startSession(phone: String? = null, consent: Boolean = true) {
    TestBackend.server
    val app = RuntimeEnvironment.getApplication()
    val player = Robolectric.buildService(PlayService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, PlayService::class.java), player.onBind(Intent(app, PlayService::class.java)))
    if (consent) Share.saveFirst(app, "111")
    if (phone != null) {
        SPUtils.put(Configs.TOKEN, TestBackend.server.tokenFor(phone))
        UserInfo.getInstance().setUserId(phone)
        UserInfo.getInstance().setUserSig("sig-$phone")
        UserInfo.getInstance().setAutoLogin(true)
    }
}

/** Sets up the activity that [from] started last, as the system would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    val intent: Intent? = shadowOf(from).nextStartedActivity
    assertNotNull("nothing started from ${from.javaClass.simpleName}", intent)
    check(intent!!.component?.className == type.name) { "started ${intent.component?.className}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Saves what [activity] shows to target/screenshots/[name].png (needs @GraphicsMode(NATIVE)). */
fun screenshot(activity: Activity, name: String) = screenshot(activity.window.decorView, name)

/** Saves what [root] (a window's decor view) shows to target/screenshots/[name].png. */
fun screenshot(root: View, name: String) {
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "$name.png")
    out.parentFile!!.mkdirs()
    FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
