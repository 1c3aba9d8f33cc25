/*
 * Runs the now-playing screen for the track at AudioPlayer's current play position. It shows the
 * cover, a blurred copy as background, the title, a favourite icon, a seek bar and a rotating
 * needle. It registers with the AudioPlayer singleton in initView and unregisters in onDestroy;
 * between those calls, player callbacks update the views and the buttons send commands back. The
 * item and isCollection fields mirror the current track and its favourite flag. They are reloaded
 * from the player on each track change and flipped locally after a successful favourite request.
 * Seek bar values share units with audioPosition and mediaPlayer.duration, and are shown as mm:ss.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar

import com.commit451.nativestackblur.NativeStackBlur
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.SystemUtils
import com.velvaro.yunshanwu.utils.dialog.PlayListDialog

import kotlinx.android.synthetic.main.act_music.*

import org.json.JSONObject

/**
 * Listens to both player events and seek bar events, so playback and drag updates both land on the
 * same sbProgress.
 */
class PlayingActivity : ProAct(), OnPlayerEventListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Current track, replaced from the player in initView, onChange and onPlayerStart.
     */
    var item = Music()
    var tipsDialog: PlayListDialog? = null//对话框
    /**
     * 0 shows the not-favourited icon and any other value shows the favourited one; copied from
     * item.isCollection whenever item changes.
     */
    var isCollection = 0
    override fun getLayoutId(): Int {
        return R.layout.act_music
    }

    override fun initData() {}

    override fun initView() {
        AudioPlayer.get().addOnPlayEventListener(this)
        // Requires playPosition to index into musicList, or get throws before any view is filled.
        item = AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition)
        ImageUtil.getInstance().loadImage(this, image_head, item.coverPath)
        // The background loader gets Apps.imgIP joined to coverPath, while loadImage above gets
        // the bare coverPath.
        ImageUtil.getInstance().loadByBitmap(contexts, Apps.imgIP + item.coverPath,
                object : ImageUtil.OnGetBitmap {

                    override fun getBitmap(bitmap: Bitmap?) {
                        // Blurs with radius 230; the error callback below leaves the background as
                        // it was.
                        val b = NativeStackBlur.process(bitmap, 230)
                        image_bg.setImageBitmap(b)
                    }

                    override fun getDrawable(errorDrawable: Drawable?) {
                    }

                })
        isCollection = item.isCollection
        if (isCollection == 0) {
            iv_collection.setImageResource(R.drawable.play_music_collection_not)
        } else {
            iv_collection.setImageResource(R.drawable.play_music_collection_yes)
        }
        sbProgress.setOnSeekBarChangeListener(this)
        // Range and duration are set only while playing; otherwise they keep their layout values
        // until onPlayerStart sets them.
        if (AudioPlayer.get().isPlaying) {
            sbProgress.progress = AudioPlayer.get().audioPosition.toInt()
            sbProgress.secondaryProgress = 0
            sbProgress.max = AudioPlayer.get().mediaPlayer.duration
            music_duration.text = formatTime((AudioPlayer.get().mediaPlayer.duration).toLong())
        }
        tv_title.text = item.title
        //初始化旋转角度动画
        mAnimatorSet = AnimatorSet()
        startAnim()
    }

    /**
     * Re-picks the play button icon from isPlaying each time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        if (AudioPlayer.get().isPlaying) {
            playing_play.setImageResource(R.drawable.play_music_play)
        } else {
            playing_play.setImageResource(R.drawable.play_music_stop)
        }
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
        playing_play.setOnClickListener {
            if (!AudioPlayer.get().isPlaying) {
                AudioPlayer.get().startPlayer()
                playing_play.setImageResource(R.drawable.play_music_play)
            } else {
                AudioPlayer.get().pausePlayer()
                playing_play.setImageResource(R.drawable.play_music_stop)
            }
        }
        playing_pre.setOnClickListener {
            AudioPlayer.get().prev()
            sbProgress.progress = AudioPlayer.get().audioPosition.toInt()
            sbProgress.secondaryProgress = 0
            // The new track's duration is read 500 ms later through handler, not right after
            // prev(); onPlayerStart sets it again when the player reports a start.
            handler.postDelayed({
                sbProgress.max = AudioPlayer.get().mediaPlayer.duration
                music_duration.text = formatTime((AudioPlayer.get().mediaPlayer.duration).toLong())
            }, 500)
        }
        // Same steps as the previous-track button, using next().
        playing_next.setOnClickListener {
            AudioPlayer.get().next()
            sbProgress.progress = AudioPlayer.get().audioPosition.toInt()
            sbProgress.secondaryProgress = 0
            handler.postDelayed({
                sbProgress.max = AudioPlayer.get().mediaPlayer.duration
                music_duration.text = formatTime((AudioPlayer.get().mediaPlayer.duration).toLong())
            }, 500)
        }
        iv_mulu.setOnClickListener {
            // A new dialog is built on each tap and kept in tipsDialog so that onChange can move
            // its highlighted row.
            tipsDialog = PlayListDialog(this, object : PlayListDialog.OnClick {

                override fun click(view: View?, position: Int) {
                    when (view!!.id) {
                        R.id.iv_list_delete -> {
                        }
                        R.id.iv_start_play -> {
                            // Compares by songId. When the tapped row is the current track,
                            // preparing or playing leads to a pause, pausing leads to a resume,
                            // and any other state calls play(position). A different row always
                            // calls play(position).
                            if (AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).songId == AudioPlayer.get().musicList.get(position).songId) {
                                if (AudioPlayer.get().isPreparing) {
                                    AudioPlayer.get().pausePlayer()
                                    playing_play.setImageResource(R.drawable.play_music_stop)
                                } else if (AudioPlayer.get().isPlaying) {
                                    AudioPlayer.get().pausePlayer()
                                    playing_play.setImageResource(R.drawable.play_music_stop)
                                } else if (AudioPlayer.get().isPausing) {
                                    AudioPlayer.get().startPlayer()
                                    playing_play.setImageResource(R.drawable.play_music_play)
                                } else {
                                    AudioPlayer.get().play(position)
                                    playing_play.setImageResource(R.drawable.play_music_play)
                                }
                            } else {
                                AudioPlayer.get().play(position)
                                playing_play.setImageResource(R.drawable.play_music_play)
                            }
                            tipsDialog!!.setPosition1(position)
                        }
                    }
                }
            })
            tipsDialog!!.show()
            // The cast needs musicList to be an ArrayList at runtime, or it throws
            // ClassCastException.
            tipsDialog!!.setList(AudioPlayer.get().musicList as ArrayList<Music>)
            tipsDialog!!.setPosition(AudioPlayer.get().playPosition)
        }
        iv_collection.setOnClickListener { setCollection() }
    }

    /**
     * Sends the same request with songId and favoriteFromType 2 whether adding or removing. The
     * outcome is taken from the local flag, not from the response. For example, with isCollection
     * 0 and code 200, the flag becomes 1 and the "已收藏" toast shows. Any other code, an error, or a
     * finish changes nothing.
     */
    private fun setCollection() {
        var paramsM = HashMap<String, Any>()
        paramsM["favoriteFromId"] = item.songId
        paramsM["favoriteFromType"] = 2

        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, paramsM, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                when (code) {
                    200 -> {
                        if (isCollection == 0) {
                            isCollection = 1
                            // Also writes the flag into the player's list entry, so onChange and
                            // initView read the new value for this track later.
                            AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).isCollection = 1
                            showToast("已收藏")
                        } else {
                            AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).isCollection = 0
                            isCollection = 0
                            showToast("已取消收藏")
                        }
                        if (isCollection == 0) {
                            iv_collection.setImageResource(R.drawable.play_music_collection_not)
                        } else {
                            iv_collection.setImageResource(R.drawable.play_music_collection_yes)
                        }
                    }
                }

            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * music must be non-null because of !!. This updates the title, the dialog highlight and the
     * favourite icon; cover, duration and animation are left to onPlayerStart.
     */
    override fun onChange(music: Music?) {
        item = music!!
        tv_title.text = item.title
        tipsDialog?.setPosition(AudioPlayer.get().playPosition)
        isCollection = item.isCollection
        if (isCollection == 0) {
            iv_collection.setImageResource(R.drawable.play_music_collection_not)
        } else {
            iv_collection.setImageResource(R.drawable.play_music_collection_yes)
        }
    }

    /**
     * The isFinishing guard skips view updates for callbacks that arrive while the screen is
     * closing. The track is re-read from playPosition rather than taken from a parameter.
     */
    override fun onPlayerStart() {
        if (!isFinishing) {
            item = AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition)
            tv_title.text = item.title
            ImageUtil.getInstance().loadImage(this, image_head, item.coverPath)
            ImageUtil.getInstance().loadByBitmap(contexts, Apps.imgIP + item.coverPath,
                    object : ImageUtil.OnGetBitmap {

                        override fun getBitmap(bitmap: Bitmap?) {
                            val b = NativeStackBlur.process(bitmap, 230)
                            image_bg.setImageBitmap(b)
                        }

                        override fun getDrawable(errorDrawable: Drawable?) {
                        }

                    })

            sbProgress.max = AudioPlayer.get().mediaPlayer.duration
            music_duration.text = formatTime((AudioPlayer.get().mediaPlayer.duration).toLong())
            playing_play.setImageResource(R.drawable.play_music_play)
            startAnim()
        }
    }

    /**
     * Needle animation state; both are ended and nulled in stopAnim.
     */
    private var mAnimatorSet: AnimatorSet? = null
    private var mNeedleAnim: ObjectAnimator? = null

    /**
     * Does nothing unless the player is playing. The needle animator is built once, rotating from
     * -30 to 0 degrees in 200 ms, and is replayed through the set on each later start.
     */
    fun startAnim() {
        if (AudioPlayer.get().isPlaying) {
            if (mNeedleAnim == null) {
                mNeedleAnim = ObjectAnimator.ofFloat(mNeedle, "rotation", -30f, 0f).setDuration(200)
                mNeedleAnim!!.repeatMode = 0
                mNeedleAnim!!.interpolator = LinearInterpolator()
            }
            mAnimatorSet!!.play(mNeedleAnim)
            mAnimatorSet!!.start()
        }
    }

    /**
     * Runs the needle animation backward from its current point, toward its -30 degree starting
     * angle.
     */
    override fun onPlayerPause() {
        if (!isFinishing) {
            playing_play.setImageResource(R.drawable.play_music_stop)
            if (mNeedleAnim != null) {
                mNeedleAnim!!.reverse()
                mNeedleAnim!!.end()
            }
        }
    }

    override fun onPublish(progress: Int) {
        if (!isFinishing) {
            sbProgress.progress = progress
        }
    }

    override fun onBufferingUpdate(percent: Int) {
        if (!isFinishing) {
            // Scales the buffered percent to the bar's range. For example, max 200000 at 40
            // percent gives 80000.
            sbProgress.secondaryProgress = sbProgress.max * percent / 100
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    //中间临时变量
    private var mLastProgress = 0

    /**
     * mLastProgress holds the value last shown. The elapsed label changes only when progress moves
     * 1000 or more from it in either direction: from 5000, a move to 5600 is skipped, while 6000
     * updates the label and stores 6000.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!isFinishing) {
            if (seekBar == sbProgress) {
                if (Math.abs(progress - mLastProgress) >= 1000) {
                    music_duration_played.text = formatTime(progress.toLong())
                    mLastProgress = progress
                }
            }
        }
    }

    /**
     * Formats a time value from the seek bar scale with the "mm:ss" pattern through SystemUtils.
     */
    private fun formatTime(time: Long): String {
        return SystemUtils.formatTime("mm:ss", time)
    }


    /**
     * Seeking on release only happens while playing or paused; in any other state the thumb snaps
     * back to 0.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (!isFinishing) {
            if (AudioPlayer.get().isPlaying || AudioPlayer.get().isPausing) {
                val progress = seekBar!!.progress
                AudioPlayer.get().seekTo(progress)
            } else {
                seekBar!!.progress = 0
            }
        }
    }

    /**
     * Unregisters so the player stops sending events to this destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAnim()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    /**
     * Ends both animators and clears the fields. After this, startAnim would hit a null
     * mAnimatorSet.
     */
    private fun stopAnim() {
        if (mNeedleAnim != null) {
            mNeedleAnim!!.end()
            mNeedleAnim = null
        }
        if (mAnimatorSet != null) {
            mAnimatorSet!!.end()
            mAnimatorSet = null
        }
    }
}
