/*
 * Binds question-history rows, each a JSONObject, into item_history_tiwen: avatar and badge, a
 * day-group label, answer text, a medal, like and comment counts, up to three pictures, an
 * answered or unanswered block, and an optional video. To decide whether a row starts a new day
 * group, fillData compares the row with the one before it in the backing list mData, so the labels
 * only act as headers when that list is grouped by dateType. Each bind builds a fresh three-column
 * TiwenImgAdapter for the pictures, and taps on those pictures open TiwenDetailAct. Taps on
 * ll_talk and rl_xunzhang go to the owner's item-child listener.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.play.JzvdStd
import com.huantansheng.easyphotos.utils.media.DurationUtils
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.adapter.TiwenImgAdapter
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class HistoryTiwenAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_history_tiwen) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
        helper.setItemChildClickListener(R.id.rl_xunzhang)
    }

    /**
     * Most fields are read with getString or getInt, which throw JSONException when a key is
     * absent, so each row must carry them; title is read with optString and becomes an empty
     * string instead.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title,model.optString("title"))
        val ivHead:ImageView= helper.getImageView(R.id.iv_head_temple)
        // An empty headIcon falls back to the bundled default avatar drawable.
        if (model.getString("headIcon") == "") {
            ivHead.setImageResource(R.drawable.info_head)
        } else {
            ImageUtil.getInstance()
                .loadImage(mContext, ivHead, model.getString("headIcon"))
        }
        helper.setText(R.id.tv_nickname, model.getString("name"))
        if (model.getString("type") == "0") {
            helper.getImageView(R.id.iv_vip).setImageResource(R.drawable.home_identity_img1)
        } else {
            helper.getImageView(R.id.iv_vip).setImageResource(R.drawable.home_identity_img)
        }
        // dateType 1 gives the "today" label, 2 gives "yesterday", and any other value gives
        // "earlier".
        if (model.getInt("dateType") == 1) {
            helper.setText(R.id.tv_time, "今天")
        } else if (model.getInt("dateType") == 2) {
            helper.setText(R.id.tv_time, "昨天")
        } else {
            helper.setText(R.id.tv_time, "更早")
        }
        // The label shows only on the first row of a run with the same dateType: for dateTypes [1,
        // 1, 2], rows 0 and 2 show it and row 1 hides it.
        if (position==0){
            helper.setVisibility(R.id.tv_time,View.VISIBLE)
        }else if (mData[position].getInt("dateType") != mData[position - 1].getInt("dateType")) {
            helper.setVisibility(R.id.tv_time,View.VISIBLE)
        } else {
            helper.setVisibility(R.id.tv_time,View.GONE)
        }

        /*回答问题*/
        val tvContent = helper.getTextView(R.id.tv_content2)
        // "&nbsp;" entities are stripped before the emptiness check. The literal "null" is what
        // org.json's getString returns for a JSON null.
        val content = model.getString("content").replace("&nbsp;", "")
        if (content != "null" && content != "") {
            tvContent.visibility = View.VISIBLE
            tvContent.text = content
        } else {
            tvContent.visibility = View.GONE
        }


        /*勋章*/
        val iv_xunzhang = helper.getImageView(R.id.iv_xunzhang)
        // Both an empty value and the literal "null" that getString returns for a JSON null hide
        // the medal.
        if (model.getString("xunzhang") == "" || model.getString("xunzhang") == "null") {
            iv_xunzhang.visibility = View.GONE
        } else {
            iv_xunzhang.visibility = View.VISIBLE
            ImageUtil.getInstance()
                .loadImage(mContext, iv_xunzhang, model.optString("xunzhang"))
        }

        /*赞同人数*/
        helper.setText(R.id.tv_comment_like,model.getString("likesNum") + "人赞同·" + model.getString("commentNum") + "人评论")
        var length = 0
        /*回答问题 imgs*/
        val inputList:List<String> = model.getString("imgList").split(",")
        val mDatas = ArrayList<String>()
        // Rows are recycled, so the single-image view and the grid are hidden first and only
        // re-shown by the branch that needs them.
        helper.setVisibility(R.id.iv_url,View.GONE)
        helper.setVisibility(R.id.ll_my_pic,View.GONE)
        // A comma means several images, and only the first three go to the grid: "a,b,c,d" splits
        // into 4 parts, so length is 3 and i runs 0..3, but only a, b and c are added.
        if (model.getString("imgList").contains(",")) {
            length = inputList.size - 1
            for (i in 0..length) {
                if (i == 0 || i == 1 || i == 2) {
                    mDatas.add(model.getString("imgList").split(",")[i])
                }
            }
            tvContent.setLines(1)
            tvContent.maxLines = 2
            helper.setVisibility(R.id.ll_my_pic,View.VISIBLE)
        } else {
            // With no comma, imgList holds one image or none; next to text, that single image goes
            // in iv_url and the text gets 3 lines.
            if (content != "null" && content != "") {
                if (model.getString("imgList") == "") {
                    tvContent.setLines(1)
                    tvContent.maxLines = 2
                    helper.setVisibility(R.id.iv_url,View.GONE)
                } else {
                    tvContent.setLines(3)
                    helper.setVisibility(R.id.iv_url,View.VISIBLE)
                    ImageUtil.getInstance()
                        .loadImage(mContext, helper.getImageView(R.id.iv_url), model.getString("imgList"))
                }
            } else {
                // Without text, a single image is shown in the grid instead of beside the text.
                if (model.getString("imgList") != "") {
                    mDatas.add(model.getString("imgList"))
                    helper.setVisibility(R.id.ll_my_pic,View.VISIBLE)
                    tvContent.maxLines = 2
                }
            }
        }
        // The grid gets a new layout manager and adapter on every bind, then its layout and
        // scrolling are frozen.
        val my_pic: RecyclerView = helper.getView(R.id.ll_my_pic) as RecyclerView
        val gridLayoutManager1 = GridLayoutManager(mContext, 3)
        my_pic.layoutManager = gridLayoutManager1
        val adapter = TiwenImgAdapter(my_pic)
        my_pic.adapter = adapter
        adapter.data = mDatas
        my_pic.isLayoutFrozen = true
        // The image click starts TiwenDetailAct for this row's id with answerId and commentId set
        // to 0; the cast needs the adapter's context to be a ProAct, or it throws
        // ClassCastException.
        adapter.setOnItemChildClickListener { parent, view, position ->
            when (view.id) {
                R.id.iv_head -> {
                    val bundle = Bundle()
                    bundle.putInt("id", model.getInt("id"))
                    bundle.putInt("answerId", 0)
                    bundle.putInt("commentId", 0)
                    val intent = Intent(mContext, TiwenDetailAct::class.java)
                    intent.putExtras(bundle)
                    (mContext as ProAct).startActivityForResult(intent, 9999)
                }
            }
        }

        /*无人回答*/
        val rl_no_answer:RelativeLayout = helper.getView(R.id.rl_no_answer) as RelativeLayout
        val ll_accept:LinearLayout = helper.getView(R.id.ll_accept) as LinearLayout
        // A positive num shows the ll_accept block; zero or less shows the no-answer placeholder.
        if (model.getInt("num") > 0) {
            rl_no_answer.visibility = View.GONE
            ll_accept.visibility = View.VISIBLE
        } else {
            rl_no_answer.visibility = View.VISIBLE
            ll_accept.visibility = View.GONE
        }

        /*视频*/
        val videoPlayer:JzvdStd = helper.getView(R.id.pro_my_videoplayer) as JzvdStd
        var url:String = model.getString("video")
        // A JSON null video comes back as the text "null" and is turned into an empty string, so
        // such rows hide the player.
        if (url == "null") {
            url = ""
        }
        val videoUrl = Apps.imgIP + url
        val ll_video:RelativeLayout = helper.getView(R.id.ll_video) as RelativeLayout

        if (url == ""){
            videoPlayer.visibility = View.GONE
            ll_video.visibility = View.GONE
        }else{
            val videoW:Int = model.getInt("videoW")
            val videoH:Int = model.getInt("videoH")
            // The frame is resized only when videoW is positive; otherwise the player stays
            // hidden.
            if (videoW > 0){
                videoPlayer.visibility = View.VISIBLE
                var videoW1:Int
                val videoH1:Int

                // Landscape fills the screen width minus qb_px_48 and scales the height: at a
                // width of 1032 and a 1920x1080 video, the height is 1032*1080/1920 = 580 after
                // integer division. Portrait fixes the height at qb_px_640 and scales the width:
                // 640 for a 720x1280 video gives 640*720/1280 = 360. Each branch divides by the
                // larger side, which is positive here.
                if (videoW>videoH){
                    videoW1 = Apps.getPingmuWidth() - mContext.resources.getDimension(R.dimen.qb_px_48).toInt()
                    videoH1 = videoW1 * videoH/videoW
                }else{
                    videoH1 = mContext.resources.getDimension(R.dimen.qb_px_640).toInt()
                    videoW1 = videoH1 * videoW/videoH
                }
                //重设布局大小
                val layoutParams:ViewGroup.LayoutParams = ll_video.layoutParams
                layoutParams.width = videoW1
                layoutParams.height = videoH1
                ll_video.layoutParams = layoutParams
                ll_video.visibility = View.VISIBLE
                videoPlayer.setUp(videoUrl, "")


                // The value is treated as seconds, shown as minutes and seconds: 7 becomes
                // "00:07" and 75 becomes "01:15".
                videoPlayer.videoCurrentTime.text = DurationUtils.format(model.getInt("videoTotalTime") * 1000L)


                videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // Glide loads the video address itself into the thumbnail view.
                Glide.with(videoPlayer.context).load(videoUrl).into(videoPlayer.thumbImageView)

                /*自动播放第一个*/
                if(position==0){
                    // Only the row at position 0 starts playing by itself, and it starts again
                    // each time that row is rebound.
                    videoPlayer.startVideo()
                }
            }else{
                videoPlayer.visibility = View.GONE
                ll_video.visibility = View.GONE
            }
        }
    }
}
