/*
 * Runs the bottom "now playing" bar: cover, "title-artist" text and a play/pause button for the
 * AudioPlayer singleton, plus close, next and open-player actions. newInstance serializes a Music
 * with Gson into the arguments, and initView parses it back with JSONObject, but onResume then
 * replaces it with the player's current track. The fragment registers as a player listener in
 * initView and onResume and unregisters in onDestroyView, so onChange and the start/pause
 * callbacks keep text and icon current. play_wehite is shown while playing and stop_white while
 * paused.
 */
package com.velvaro.yunshanwu.ui.practice

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.velvaro.yunshanwu.MainActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.practice.ui.PlayingActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class QuickControlsFragment : ProFragment(), OnPlayerEventListener {

    /**
     * position and item mirror the player's current index and track; item stays an empty Music
     * until arguments or onResume fill it.
     */
    var position = 0
    var item= Music()

    override fun initView() {

        AudioPlayer.get().addOnPlayEventListener(this)
        if (arguments != null) {
            val data=requireArguments().getString("data")!!
            position = requireArguments().getInt("position")
            item = Music()
            // The keys are the names Gson writes for Music's fields in newInstance; Gson omits
            // null fields by default, so a Music with a null title, artist or coverPath makes
            // getString throw here.
            val json=JSONObject(data)
            item.artist=json.getString("artist")
            item.title=json.getString("title")
            item.coverPath=json.getString("coverPath")
            item.songId=json.getLong("songId")

            ImageUtil.instance.loadImage(requireActivity(),requireView().findViewById<ImageView>(R.id.playbar_img),item.coverPath)
            requireView().findViewById<TextView>(R.id.tv_title).setText("${item.title}-${item.artist}")
            // Starts with the playing icon, since the bar is opened when a track starts.
            requireView().findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_wehite)

        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.image_play).setOnClickListener {
            // The icon follows the new state: pausing shows stop_white, resuming shows
            // play_wehite.
            if (AudioPlayer.get().isPlaying) {
                AudioPlayer.get().pausePlayer()
                requireView().findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.stop_white)
            } else {
                AudioPlayer.get().startPlayer()
                requireView().findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_wehite)
            }
        }
        requireView().findViewById<ImageView>(R.id.image_close).setOnClickListener{
            // Closing pauses and asks MainActivity to hide the bar, passing the remembered item
            // and position.
            AudioPlayer.get().pausePlayer()
            (activity as MainActivity).showBottom(false, item, position)
        }
        requireView().findViewById<ImageView>(R.id.image_next).setOnClickListener{
            AudioPlayer.get().next()
        }
        requireView().findViewById<RelativeLayout>(R.id.linear).setOnClickListener {
            onIntent(PlayingActivity::class.java)
        }
    }

    override fun initData() {

    }

    override fun onBufferingUpdate(percent: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    override fun onResume() {
        super.onResume()
        AudioPlayer.get().addOnPlayEventListener(this)
        position = AudioPlayer.get().playPosition
        // Indexing musicList throws if the player's list is empty or playPosition is out of range,
        // so the bar should only resume after a playlist has been set.
        item= AudioPlayer.get().musicList[AudioPlayer.get().playPosition]

        ImageUtil.instance.loadImage(requireActivity(),requireView().findViewById<ImageView>(R.id.playbar_img),item.coverPath)
        requireView().findViewById<TextView>(R.id.tv_title).setText("${item.title}-${item.artist}")
    }

    fun updateNowPlayingCard(music: Music, position: Int) {
        // Does nothing while the fragment is hidden; the card then catches up in onResume or
        // onChange.
        if (isVisible) {
            this.position = position
            this.item = music
            ImageUtil.instance.loadImage(requireActivity(),requireView().findViewById<ImageView>(R.id.playbar_img),item.coverPath)
            requireView().findViewById<TextView>(R.id.tv_title).setText("${item.title}-${item.artist}")
            requireView().findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_wehite)
        }
    }

    /**
     * An instance method, so a caller needs an existing QuickControlsFragment to build a new one.
     */
    fun newInstance(music: Music, position: Int): QuickControlsFragment {
        val fragment = QuickControlsFragment()
        val bundle = Bundle()
        bundle.putString("data", Gson().toJson(music))
        bundle.putInt("position", position)
        fragment.setArguments(bundle)
        return fragment
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_nav
    }

    override fun onPublish(progress: Int) {

    }

    override fun onChange(music: Music?) {
        // music!! throws if the player reports a null track.
        item = music!!
        // Reads the index from the player, since onChange only receives the track.
        position = AudioPlayer.get().playPosition
        ImageUtil.instance.loadImage(requireActivity(), requireView().findViewById<ImageView>(R.id.playbar_img), item.coverPath)
        requireView().findViewById<TextView>(R.id.tv_title).text = "${item.title}-${item.artist}"
    }

    override fun onPlayerStart() {
        requireView().findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_wehite)
    }

    override fun onPlayerPause() {
        requireView().findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.stop_white)
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }


}
