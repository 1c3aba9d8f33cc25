/*
 * Plays a video full screen on ProDialog2. initView hides the player's title and fullscreen
 * controls, initData creates a main-thread Handler, and setVideo loads a path, starts playback and
 * sets the volume after a delay. The dialog closes through the close or edit view (which also
 * notify OnClick), a tap on the video surface, or cancellation; the first two release all Jzvd
 * players before dismissing. setVideo depends on initData having run, because it dereferences
 * handler with !!.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.huantansheng.easyphotos.play.Jzvd
import com.huantansheng.easyphotos.play.JzvdStd
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog2

class VideoDialog : ProDialog2 {
    /**
     * Null until initData runs; setVideo throws a NullPointerException if called before that.
     */
    protected var handler: Handler? = null
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        val window = window
        val params = window!!.attributes
        params.width = Apps.pingmuWidth
        params.height = Apps.pingmuHeight
        window.attributes = params
        window.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.iv_pic_close)
        setOnClickListener(R.id.tv_edit)

        // setVideo passes the fixed string "title" to setUp, and this keeps that label out of
        // view.
        findViewById<JzvdStd>(R.id.videoPlayer).titleTextView.visibility = View.GONE
        findViewById<JzvdStd>(R.id.videoPlayer).fullscreenButton.visibility = View.GONE

    }

    fun setDelete() {
        // Hides rl_delete; no member here shows it again.
        findViewById<RelativeLayout>(R.id.rl_delete).visibility = View.GONE
    }

    fun setVideo(videoPath: String) {
        findViewById<JzvdStd>(R.id.videoPlayer).setUp(videoPath, "title")
        findViewById<JzvdStd>(R.id.videoPlayer).startVideo()

        // Tapping the video surface stops playback and closes the dialog
        findViewById<JzvdStd>(R.id.videoPlayer).surface_container.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                Jzvd.releaseAllVideos()
                dismiss()
            }
            // Returning false leaves the event unconsumed, so the player's own touch handling
            // still receives it.
            false
        }

        // Runs on the main looper 2000 ms later and sets both channels to 1f on the player's media
        // interface.
        handler!!.postDelayed({
            findViewById<JzvdStd>(R.id.videoPlayer).mediaInterface.setVolume(1f, 1f)
        }, 2000)
    }

    interface OnClick{
        fun click(view: View)

    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_video
    }

    override fun initData() {
        handler = Handler(Looper.getMainLooper())
    }

    override fun onViewClick(v: View) {
        val i = v.id
        // Both ids share one path: the callback tells them apart by view id, then playback is
        // released before dismiss so no player keeps running after the window closes.
        if (i == R.id.iv_pic_close || i == R.id.tv_edit) {
            onClick?.click(v)
            Jzvd.releaseAllVideos()
            dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        // The player's child views are removed when the dialog is cancelled, before the listener
        // runs.
        super.setOnCancelListener { dialog ->
            findViewById<JzvdStd>(R.id.videoPlayer).removeAllViews()
            listener?.onCancel(dialog)
        }
    }

}
