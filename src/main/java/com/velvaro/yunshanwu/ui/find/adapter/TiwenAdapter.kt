/*
 * Binds one question post, held as a JSONObject, into an item_tiwen row: title, avatar and
 * decoration, name, badge, text, counts, images, answer state and an optional video. The image
 * layout depends on how many comma-separated URLs imgList holds and whether there is text. Images
 * go either to the single iv_content view or to a nested three-column TiwenImgAdapter grid, whose
 * taps open TiwenDetailAct. Rows are recycled, so each branch sets visibility both ways, and
 * getString or getInt throw JSONException when a key is missing.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject


class TiwenAdapter (recyclerView: RecyclerView): BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_tiwen){
    /**
     * Runs per created view holder; taps on ll_talk and ll_cion go to the item child click
     * listener the adapter's owner sets, not handled here.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
        helper.setItemChildClickListener(R.id.ll_cion)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title,model.optString("title"))

        // optString gives "" for a missing title, so an absent or empty title hides the view.
        if(model.optString("title")==""){
            helper.setVisibility(R.id.tv_title,View.GONE)
        }else{
            helper.setVisibility(R.id.tv_title,View.VISIBLE)
        }
        //头像
        val iv_head = helper.getImageView(R.id.iv_head)
        // An empty headIcon falls back to the bundled default avatar; a missing key throws
        // instead.
        if (model.getString("headIcon") == ""){ //默认图
            iv_head.setImageResource(R.drawable.info_head)
        }else{ //头像图
            ImageUtil.getInstance().loadImage(mContext,iv_head,model.getString("headIcon"))
        }
        //头像装饰
        val iv_head_wai = helper.getImageView(R.id.iv_head_wai)
        // Both an empty string and the literal text "null" count as no decoration.
        if (model.getString("xunzhang")=="" || model.getString("xunzhang")=="null"){
            iv_head_wai.visibility = View.GONE
        }else{
            iv_head_wai.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(mContext,iv_head_wai,model.optString("xunzhang"))
        }
        //昵称
        helper.setText(R.id.tv_name,model.getString("name"))
        //认证
        if (model.getString("type")=="0"){
            helper.getImageView(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
        }else{
            helper.getImageView(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
        }
        //内容
        val tv_content: TextView = helper.getTextView(R.id.tv_content)
        var content = model.getString("content")
        // "&nbsp;" is stripped before the emptiness test, so content made only of "&nbsp;" hides
        // the text view.
        content = content.replace("&nbsp;","")
        if (content == "null" || content=="" ){
            tv_content.visibility = View.GONE
        }else{
            tv_content.visibility = View.VISIBLE
            tv_content.text = content
        }
        //赞同数 评论数
        helper.setText(R.id.tv_number,model.getString("likesNum")+"人赞同·"+model.getString("commentNum")+"人评论")
        //获取图片
        val imgList = model.getString("imgList")

        //添加数据
        val list = ArrayList<String>()
        // Both image views are hidden first so a recycled row never keeps the previous post's
        // images; the branches below turn one back on.
        helper.setVisibility(R.id.iv_content,View.GONE)
        helper.setVisibility(R.id.rv_content,View.GONE)
        // Example: "a,b,c,d" puts a, b and c into the grid; a trailing comma as in "a," yields an
        // empty second entry.
        if (imgList.contains(",")){//多图，最多取前三张
            val img = imgList.split(",").toTypedArray()
            for (i in 0..img.size-1){
                if (i==0 || i==1 || i==2){
                    val str = imgList.split(",").toTypedArray()
                    list.add(str[i])
                }
            }
            // setLines(1) fixes min and max at one line, then setMaxLines(2) raises the max, so
            // the text spans one to two lines.
            tv_content.setLines(1)
            tv_content.setMaxLines(2)
            helper.setVisibility(R.id.rv_content,View.VISIBLE)
        }else{
            // Without a comma imgList is one URL or empty: with text, a lone image goes to the
            // large iv_content view beside three text lines; without text it goes into the grid.
            if (content != "null" && content != ""){
                if (imgList == ""){
                    tv_content.setLines(1)
                    tv_content.setMaxLines(2)
                    helper.setVisibility(R.id.iv_content,View.GONE)
                }else{
                    tv_content.setLines(3)
                    helper.setVisibility(R.id.iv_content,View.VISIBLE)
                    ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_content),imgList)
                }
            }else{
                if (imgList != ""){
                    list.add(imgList)
                    helper.setVisibility(R.id.rv_content,View.VISIBLE)
                    tv_content.setMaxLines(2)
                }
            }

        }

        // A fresh three-column grid and TiwenImgAdapter are built on every bind; when list is
        // empty the grid was left hidden above.
        val recyclerView:RecyclerView = helper.getView(R.id.rv_content) as RecyclerView

        val manager:GridLayoutManager =  GridLayoutManager(mContext,3)
        recyclerView.setLayoutManager(manager)
        val adapter = TiwenImgAdapter(recyclerView)
        recyclerView.adapter = adapter
        adapter.setData(list)
        // Freezing after setData postpones layout requests and ignores scrolling for the nested
        // grid.
        recyclerView.isLayoutFrozen = true

        // Taps on a grid image, registered as iv_head in TiwenImgAdapter, open this post's detail
        // with answerId and commentId 0 and request code 9999; mContext must be a ProAct or the
        // cast throws.
        adapter.setOnItemChildClickListener({ parent, childView, position->

            if (childView.id  == R.id.iv_head){
                val bundle = Bundle()
                bundle.putInt("id",model.getInt("id"))
                bundle.putInt("answerId",0)
                bundle.putInt("commentId",0)
                val intent = Intent(mContext, TiwenDetailAct::class.java)
                intent.putExtras(bundle)
                (mContext as ProAct).startActivityForResult(intent,9999)
            }
        })



        //回答
        val rl_no_answer = helper.getView(R.id.rl_no_answer) as RelativeLayout
        val ll_answer = helper.getView(R.id.ll_answer) as LinearLayout
        // num above zero shows the answer block; zero or less shows the no-answer layout.
        if (model.getInt("num")>0){
            rl_no_answer.visibility = View.GONE
            ll_answer.visibility = View.VISIBLE
        }else{
            rl_no_answer.visibility = View.VISIBLE
            ll_answer.visibility = View.GONE
        }

        //视频
        val myVideo: JzvdStd = helper.getView(R.id.my_video) as JzvdStd
        // A literal "null" video becomes empty, so the check below hides the player for both.
        var video1 = model.getString("video")
        if (video1 == "null" ){
            video1 = ""
        }
        val video = Apps.imgIP + video1

        val ll_video = helper.getView(R.id.ll_video) as RelativeLayout

        if (video1 == ""){//不存在视频
            myVideo.visibility = View.GONE
            ll_video.visibility = View.GONE
        }else{
            val width  = model.getInt("videoW")
            val height  = model.getInt("videoH")
            if (width>0 ){
                myVideo.visibility = View.VISIBLE
                var vwidth = 0
                var vheight = 0
                // Landscape takes screen width minus qb_px_48 and scales height, e.g. 1920x1080
                // with vwidth 1032 gives vheight 1080*1032/1920 = 580. Otherwise height is
                // qb_px_640 and width scales, e.g. 720x1280 with vheight 640 gives vwidth 360.
                if (width>height){
                    vwidth = Apps.getPingmuWidth() - mContext.getResources().getDimension(R.dimen.qb_px_48).toInt()
                    vheight = height * vwidth / width
                }else{
                    vheight = mContext.getResources().getDimension(R.dimen.qb_px_640).toInt()
                    vwidth = width * vheight / height
                }
                val layoutParams =  ll_video.getLayoutParams()
                //修改宽高
                layoutParams.width = vwidth
                layoutParams.height = vheight
                ll_video.layoutParams = layoutParams

                ll_video.visibility = View.VISIBLE
                myVideo.setUp(video, "")

                // Minutes and seconds get zero-padded: 7 becomes "00:07" and 75 becomes "01:15".
                myVideo.videoCurrentTime.setText(DurationUtils.format(model.getInt("videoTotalTime") * 1000L))


                myVideo.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
                Glide.with(myVideo.getContext()).load(video).into(myVideo.thumbImageView);
                // Only the row at position 0 starts playback automatically.
                if (position == 0){
                    myVideo.startVideo()
                }
            }else{
                myVideo.visibility = View.GONE
                ll_video.visibility = View.GONE
            }
        }



    }


}
