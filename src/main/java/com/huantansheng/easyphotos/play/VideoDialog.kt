/*
 * Full-screen dialog that plays one video in the view with id mVideoView. setVideo must run after
 * the layout is in place, since it looks the view up by id, and playback starts only once the
 * player reports it is prepared. The back icon and any cancel both release the video view before
 * the dialog goes away.
 */
package com.huantansheng.easyphotos.play

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.devil.library.video.listener.OnPlayerEventListener
import com.huantansheng.easyphotos.R

/**
 * desc : 播放视频的对话框
 */

 open class VideoDialog : ProDialog2 {
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    public fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }


    override fun initLayoutId(): Int {
        return R.layout.dialog_see_video
    }

    override fun initWindow() {
        // Both dimensions are MATCH_PARENT so the player fills the screen, and the window is
        // centred.
        val attributes = window!!.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }


    override fun onViewClick(v: View) {

    }

    override fun initData() {

    }

    override fun initView() {

        findViewById<ImageView>(R.id.iv_video_back).setOnClickListener {
            // Released before dismiss so playback stops together with the dialog.
            findViewById<DVVideoView2>(R.id.mVideoView).release()
            dismiss()
        }
    }

    fun setVideo(videoPath:String) {
        findViewById<DVVideoView2>(R.id.mVideoView).setVideoPath(videoPath)
        findViewById<DVVideoView2>(R.id.mVideoView).requestFocus()
        findViewById<DVVideoView2>(R.id.mVideoView).setPlayerEventListener(object:OnPlayerEventListener{
            override fun onCompletion() {

            }

            override fun onVideoSizeChanged(width: Int, height: Int) {

            }

            override fun onError() {

            }

            override fun onInfo(what: Int, extra: Int) {

            }

            // Starting here rather than right after setVideoPath waits until the source is ready;
            // the other callbacks are left empty.
            override fun onPrepared() {
                findViewById<DVVideoView2>(R.id.mVideoView).start()
            }

        })
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        // Wraps the given listener so the video view is released first; a null listener still gets
        // the release.
        super.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
            findViewById<DVVideoView2>(R.id.mVideoView).release()
            listener?.onCancel(dialog)
        })
    }

    interface OnClick {
        fun click(view: View)
    }
}
