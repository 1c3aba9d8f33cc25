package com.velvaro.yunshanwu.video

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.idleUntil
import com.velvaro.yunshanwu.toastText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** E3: trimming a video in VideoCutActivity, as the posting screens start it, through the machine's FFmpeg. */
@RunWith(RobolectricTestRunner::class)
class VideoCutTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun trimTheChosenSecondsTo480PxWideOrSayItFailed() {
        val clip = File(tmp.root, "my clip.mp4").path
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=5:size=640x360:rate=30", "-pix_fmt", "yuv420p", clip)

        val cut = open(clip)
        // the platform prepares the 5 s video and decodes one frame a second for the strip
        (0L until 5L).forEach { ShadowMediaMetadataRetriever.addFrame(clip, it * 1000000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)) }
        val video = shadowOf(cut.findViewById<VideoView>(R.id.mVideoView))
        video.setDuration(5000)
        video.onPreparedListener.onPrepared(MediaPlayer())
        idleUntil("the frame strip") { cut.findViewById<RecyclerView>(R.id.mRecyclerView).childCount == 5 }

        // keep 1.2 s to 3.2 s: the app cuts whole seconds, 1 to 3
        val bar = cut.findViewById<RangeSeekBarView>(R.id.mRangeSeekBarView)
        drag(bar, 0f, bar.width * 1200 / 5000f)
        drag(bar, bar.width.toFloat(), bar.width * 3200 / 5000f)
        assertEquals(1, cut.findViewById<VideoView>(R.id.mVideoView).currentPosition / 1000)
        cut.findViewById<View>(R.id.mTvOk).performClick()
        idleUntil("the trim", 60000) { cut.isFinishing }
        assertEquals(1212, shadowOf(cut).resultCode)
        val probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width:format=duration",
            "-of", "default=nw=1", shadowOf(cut).resultIntent.getStringExtra("savePath")!!)
        assertEquals("480", Regex("width=(\\d+)").find(probe)!!.groupValues[1])
        assertEquals(2.0, Regex("duration=([\\d.]+)").find(probe)!!.groupValues[1].toDouble(), 0.1)

        val missing = open(File(tmp.root, "missing.mp4").path)
        missing.findViewById<View>(R.id.mTvOk).performClick()
        idleUntil("the failed trim", 60000) { missing.isFinishing }
        assertEquals("裁剪失败", toastText())
        assertNotEquals(1212, shadowOf(missing).resultCode)
    }

    /** The trimmer as AddDynamicFragment starts it: the video as a Photo with its duration in "path". */
    private fun open(path: String): VideoCutActivity {
        val photo = Photo(path.split("/").last(), Uri.parse(path), path, 0, 0, 0, 0, 0, 5000L, "video/mp4")
        val intent = Intent().putExtra(VideoCutActivity.PATH, photo)
        return Robolectric.buildActivity(VideoCutActivity::class.java, intent).setup().get()
    }

    private fun drag(bar: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0))
    }

    private fun run(vararg command: String): String {
        val p = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { out }
        return out
    }
}
