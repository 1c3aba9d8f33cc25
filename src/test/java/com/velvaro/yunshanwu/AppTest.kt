package com.velvaro.yunshanwu

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.UserInfo
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.service.PlayService
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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

/** The text of the app's last toast (its toasts carry their text in their own view). */
fun toastText(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Row [pos] of a list, laid out as on a phone screen. */
fun RecyclerView.row(pos: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/** The view [id] in row [pos] of a list, laid out as on a phone screen. */
fun RecyclerView.row(pos: Int, id: Int): View = row(pos).findViewById(id)

/** Every text that [v] and the views inside it show. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** What the stand-in answers [phone] at /app[path], as another screen or a test's setup would ask: [body] posted as JSON, or a GET. */
fun api(phone: String, path: String, body: JSONObject? = null): JSONObject {
    val req = Request.Builder().url(TestBackend.server.baseUrl() + "/app" + path).header("Authorization", TestBackend.server.tokenFor(phone))
    if (body != null) req.post(RequestBody.create(MediaType.get("application/json"), body.toString()))
    return OkHttpClient().newCall(req.build()).execute().use { JSONObject(it.body()!!.string()) }
}

/** Signs [phone] in and loads /user/info into Apps, as the main shell does after sign-in. */
fun signIn(phone: String = "13800000001") {
    startSession(phone)
    val token = SPUtils.get(Configs.TOKEN, "") as String
    val body = OkHttpClient().newCall(Request.Builder().url(HttpUrls.USER_INDEX_URL).header("Authorization", token).build())
        .execute().use { it.body()!!.string() }
    Apps.setUserInfo(JSONObject(body).getJSONObject("data"))
}

fun JsonObject.int(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0

/** A row of the stand-in's table (its store is package-private: read by reflection). */
@Suppress("UNCHECKED_CAST")
fun serverRow(table: String, match: (JsonObject) -> Boolean): JsonObject? {
    val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
    val tables = store.javaClass.getDeclaredField("tables").apply { isAccessible = true }.get(store) as Map<String, List<JsonObject>>
    return synchronized(store) { tables[table]?.firstOrNull(match) }
}
