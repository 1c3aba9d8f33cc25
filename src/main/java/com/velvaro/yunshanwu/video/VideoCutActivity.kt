/*
 * Lets the user pick a segment of up to 30 seconds from a video and cuts it out with FFmpeg,
 * returning the new file's path as the activity result. onCreate reads a Photo from the intent,
 * limits the selectable length and starts the VideoView. Once the player is prepared, the range
 * seek bar is set up and a thumbnail strip is filled one second at a time. The selected range in
 * mMinTime and mMaxTime is shared state: dragging the seek bar or scrolling the strip rewrites it,
 * offset by the first visible thumbnail's second, and playback restarts at mMinTime. A one-second
 * Timer runs alongside, and getVideoProgress sends playback back to the range start once it passes
 * mMaxTime.
 */
package com.velvaro.yunshanwu.video

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.valtavia.library.utils.toast.ToastManager
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.utils.Utils
import com.velvaro.yunshanwu.utils.dialog.ProgressVideoDialog
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import java.util.Timer

class VideoCutActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key under which the caller must put a Photo parcelable; onCreate
         * dereferences it with !!, so a missing extra crashes.
         */
        const val PATH = "path"
        var TAG = VideoCutActivity::class.java.name
    }

    private val mCacheRootPath by lazy { BaseSDPath.BASE_ALBUM_IMG_PATH + "videoCut" }

    /**
     * Bitmaps backing the thumbnail strip, one per whole second of video.
     */
    private val list = ArrayList<Bitmap>()
    /**
     * Width of one thumbnail; 35 dp is used until the seek bar has been measured in onCreate.
     */
    private var mWidth = Utils.dp2px(35f)

    /**
     * Longest selectable length in whole seconds, lowered in onCreate for shorter videos.
     */
    var MAX_TIME = 30
    private val mAdapter by lazy { FramesAdapter() }

    /**
     * End of the selected range in milliseconds, in whole-video time (seek bar value plus the
     * strip's scroll offset).
     */
    private var mMaxTime = (MAX_TIME * 1000).toLong()
    /**
     * Index of the first visible thumbnail; one item is one second, so it becomes an offset of
     * index * 1000 ms.
     */
    private var mFirstPosition = 0

    /**
     * Number of whole seconds in the video, which is also the number of thumbnails to extract.
     */
    private var mFrames = 0
    private var resouce: Photo? = null
    private var mMinTime = 0L

    private var timer: Timer? = null
    private var timerTaskImp: TimerTaskImp? = null
    private var mp: MediaPlayer? = null
    var tipsDialog: ProgressVideoDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cut)

        resouce = intent.getParcelableExtra(PATH)
        // Duration is treated as milliseconds and rounded down to whole seconds, for example
        // 12,345 ms gives mMaxTime 12000 and MAX_TIME 12.
        if (resouce!!.duration < 30000) {
            mMaxTime = (resouce!!.duration / 1000).toInt() * 1000L
            MAX_TIME = (resouce!!.duration / 1000).toInt()
        } else {
            mMaxTime = (MAX_TIME * 1000).toLong()
        }

        // post runs after layout, so the seek bar's width is known.
        findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.post {
            val width = findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.width
            // One second maps to one thumbnail width, for example 700 px / 12 s gives 58 px.
            // coerceAtLeast(1) avoids dividing by zero for a video shorter than one second, where
            // MAX_TIME is 0.
            mWidth = width!! / MAX_TIME.coerceAtLeast(1)
            mAdapter.setItemWidth(mWidth)
        }

        findViewById<TextView?>(R.id.mTvOk)?.setOnClickListener {
            trimVideo()
        }

        findViewById<TextView>(R.id.mTvCancel).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.mPlayView).setOnClickListener {
            playVideoOrPause()
        }
        initFramesList()
        initVideo()
    }


    private fun setPlayPauseViewIcon(
        isPlaying: Boolean,
    ) {
        val ivPlay = findViewById<ImageView>(R.id.mPlayView)
        ivPlay.setImageResource(if (isPlaying) R.mipmap.icon_dv_video_pause_black else R.mipmap.icon_dv_video_play_black)
    }

    private fun initFramesList() {
        findViewById<RecyclerView?>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView?>(R.id.mRecyclerView)?.adapter = mAdapter
        findViewById<RecyclerView?>(R.id.mRecyclerView)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val mLayoutManager = recyclerView.layoutManager as LinearLayoutManager

                // Scrolling moves the window: with the first visible item at 3 and a selection of
                // 2000 to 8000 on the bar, the range becomes 5000 to 11000 ms.
                mFirstPosition = mLayoutManager.findFirstVisibleItemPosition()
                mMinTime =
                    findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.selectedMinValue?.plus(
                        mFirstPosition * 1000
                    )!!
                mMaxTime =
                    findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.selectedMaxValue?.plus(
                        mFirstPosition * 1000
                    )!!
                findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.setStartEndTime(
                    mMinTime,
                    mMaxTime
                )
                findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.invalidate()
                // Playback jumps to the new range start so the preview matches the selection.
                reStartVideo()
            }
        })
    }


    private fun initVideo() {
        findViewById<VideoView?>(R.id.mVideoView)?.setVideoURI(resouce?.uri)
        findViewById<VideoView?>(R.id.mVideoView)?.requestFocus()
        // Playback starts right away, but the seek bar and thumbnails wait for the prepared
        // callback, because the duration is known only then.
        findViewById<VideoView?>(R.id.mVideoView)?.start()

        startTimer()

        findViewById<VideoView?>(R.id.mVideoView)?.setOnPreparedListener {
            mp = it
            initSeekBar()
            analysisVideo()
        }

    }

    private fun startTimer() {
        // The null check keeps repeated calls from scheduling a second timer; the task runs at
        // once and then every 1000 ms.
        if (timer == null) {
            timer = Timer()
            timerTaskImp = TimerTaskImp(this)
            timer?.schedule(timerTaskImp, 0, 1000)
        }
    }


    private fun initSeekBar() {

        Log.e("eeee", "initSeekBar: $mMaxTime")

        // Starts with the range 0 to mMaxTime, where mMinTime is still 0 unless the strip has been
        // scrolled.
        findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.selectedMinValue = mMinTime
        findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.selectedMaxValue = mMaxTime


        Log.e(
            "eeee", "selectedMaxValue: ${
                findViewById<RangeSeekBarView>(R.id.mRangeSeekBarView).selectedMaxValue
            }"
        )

        findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.setStartEndTime(mMinTime, mMaxTime)
        findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.setNotifyWhileDragging(true)

        findViewById<RangeSeekBarView>(R.id.mRangeSeekBarView).setOnRangeSeekBarChangeListener(
            object : RangeSeekBarView.OnRangeSeekBarChangeListener {
                override fun onRangeSeekBarValuesChanged(
                    bar: RangeSeekBarView,
                    minValue: Long,
                    maxValue: Long,
                    action: Int,
                    isMin: Boolean,
                    pressedThumb: RangeSeekBarView.Thumb
                ) {
                    // The bar reports values within the visible window, so the scroll offset is
                    // added to get positions in the whole video.
                    mMinTime = minValue + mFirstPosition * 1000
                    mMaxTime = maxValue + mFirstPosition * 1000
                    findViewById<RangeSeekBarView?>(R.id.mRangeSeekBarView)?.setStartEndTime(
                        mMinTime,
                        mMaxTime
                    )
                    reStartVideo()
                }
            }
        )
    }


    private fun analysisVideo() {
        val duration = findViewById<VideoView>(R.id.mVideoView)?.duration
        // Integer division drops the partial last second, so a 12.8 s video gets 12 thumbnails.
        mFrames = (duration!! / 1000)
        gotoGetFrameAtTime(0)
        playVideoOrPause()
    }

    private fun gotoGetFrameAtTime(time: Int) {
        // Stops the chain once every second has been visited.
        if (time >= mFrames) {
            return
        }
        val inTime = time + 1
        // Frames are read off the main thread. The next request starts only from the UI callback,
        // so one extraction runs at a time, each with its own retriever.
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(resouce?.path)

                // Second index to microseconds, for example time 4 gives 4,000,000 µs.
                val timeUs = time * 1000L * 1000L
                var bitmap = retriever.getFrameAtTime(
                    timeUs,
                    MediaMetadataRetriever.OPTION_CLOSEST
                )
                // retry once when no frame was returned
                if (bitmap == null) {
                    bitmap =
                        retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                }
                runOnUiThread {
                    // The first frame fills every slot as a placeholder, so the strip shows its
                    // full length at once; later frames replace their slot. If that first frame is
                    // null, the chain stops and no other frames are requested.
                    if (time == 0) {
                        if (bitmap == null) return@runOnUiThread
                        for (i in 0 until mFrames) {
                            list.add(bitmap!!)
                            mAdapter.updateList(list)
                        }
                    } else {
                        // The item position equals the second index.
                        mAdapter.updateItem(time, bitmap)
                    }
                    // Requests the next second only after this one is shown. An exception in the
                    // thread skips this call and ends the chain.
                    gotoGetFrameAtTime(inTime)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
        }.start()
    }


    private fun playVideoOrPause() {
        if (findViewById<VideoView>(R.id.mVideoView).isPlaying) {
            findViewById<VideoView>(R.id.mVideoView).pause()
            setPlayPauseViewIcon(false)

        } else {
            findViewById<VideoView>(R.id.mVideoView).start()
            setPlayPauseViewIcon(true)
        }
    }


    fun onVideoPause() {
        if (findViewById<VideoView>(R.id.mVideoView).isPlaying) {
            findViewById<VideoView>(R.id.mVideoView).pause()
            setPlayPauseViewIcon(false)
        }
    }


    private fun reStartVideo() {
        try {
            // Restarts the preview at the range start; seekTo takes milliseconds as Int.
            findViewById<VideoView>(R.id.mVideoView).seekTo(mMinTime.toInt())
            findViewById<VideoView>(R.id.mVideoView).start()
            setPlayPauseViewIcon(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getVideoProgress() {
        try {
            val currentPosition: Int = findViewById<VideoView?>(R.id.mVideoView)?.currentPosition!!
            // Once playback reaches the range end, it jumps back to mMinTime, so only the
            // selection loops.
            if (currentPosition >= mMaxTime) {
                reStartVideo()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //裁剪视频
    private fun trimVideo() {
        if (!File(mCacheRootPath).exists()) {
            File(mCacheRootPath).mkdirs()
        }
        val mOutpath = FileUtil.getDocumentCacheDir(this).absolutePath
        if (!File(mOutpath).exists()) {
            File(mOutpath).mkdirs()
        }
        // The millisecond timestamp in the file name gives each cut its own file.
        val savePath = mOutpath + File.separator + System.currentTimeMillis() + ".mp4"
        File(mOutpath)

        val videoPath = resouce!!.path

        // Both ends are cut to whole seconds for FFmpeg, for example 5300 to 11700 ms gives -ss 5
        // and -t 6.
        val beginTime = (mMinTime / 1000).toInt()
        // After scrolling, the end can pass the real duration; for example 23000 against 20500 is
        // clamped to 20000.
        if (mMaxTime > resouce!!.duration) {
            mMaxTime = (resouce!!.duration / 1000).toInt() * 1000L
        }

        val endTime = (mMaxTime / 1000).toInt()

        tipsDialog = ProgressVideoDialog(this, object : ProgressVideoDialog.OnClick {
            override fun click(view: View?) {

            }

        })
        // The dialog cannot be dismissed by the user, so it stays up until FFmpeg finishes or
        // fails; progress is on a 0 to 100 scale.
        tipsDialog!!.show()
        tipsDialog!!.setCanceledOnTouchOutside(false)
        tipsDialog!!.setCancelable(false)
        tipsDialog!!.setMaxProgress(100)
        val startTime = beginTime
        val duration = endTime - startTime
        // -ss before -i seeks the input, and -t is the length, not the end time. scale=480:-2 sets
        // the width to 480 and keeps the aspect with an even height. Each argument is its own
        // array element, so a path stays one argument even with spaces.
        val comm = arrayOf(
            "ffmpeg", "-ss", "$startTime", "-t", "$duration", "-i", videoPath, "-r", "30", "-crf", "28",
            "-c:v", "libx264", "-vf", "scale=480:-2", "-preset", "ultrafast", savePath
        )

        Log.e("eeee", "startClip: $duration")

        // FFmpeg runs asynchronously, and its callbacks post back to the UI thread before touching
        // views.
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(comm)
            .subscribe(object : RxFFmpegSubscriber() {
                override fun onFinish() {
                    this@VideoCutActivity.runOnUiThread {
                        val intent = Intent()
                        intent.putExtra("savePath", savePath)
                        intent.putExtra("videoPath", videoPath)
                        // Result code 1212 carries the new file in "savePath" and the source in
                        // "videoPath".
                        this@VideoCutActivity.setResult(1212, intent)
                        this@VideoCutActivity.finish()
                        tipsDialog!!.dismiss()
                    }
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                    Log.e("eeee", "onProgress: $progress")
                    this@VideoCutActivity.runOnUiThread {
                        tipsDialog!!.setProgress(progress)
                    }
                }

                override fun onCancel() {
                    Log.e("eeee", "onCancel: ")
                }

                override fun onError(message: String) {
                    Log.e("eeee", "onError:------》 $message")
                    this@VideoCutActivity.runOnUiThread {
                        // On failure a toast is shown and the activity closes without setting a
                        // result.
                        ToastManager.makeToast(this@VideoCutActivity, "裁剪失败")
                        tipsDialog?.dismiss()
                        this@VideoCutActivity.finish()
                    }
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling both the timer and its task stops the periodic work after the activity is
        // gone.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTaskImp != null) {
            timerTaskImp!!.cancel()
            timerTaskImp = null
        }
    }

}
