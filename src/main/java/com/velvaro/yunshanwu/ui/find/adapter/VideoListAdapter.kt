/*
 * Binds each item of a vertical video feed, given as a JSONObject, into a row that holds a looping
 * player, author info, a caption with clickable topic tags, follow, like and favourite state, and
 * an optional goods panel. Binding runs in the payload overload of onBindViewHolder. An empty
 * payload list triggers a full rebind, while a partial update only refreshes the counters and
 * buttons at the end. Long captions start collapsed after the first layout pass. An expand link
 * then rebuilds the full caption, and a retract view collapses it again. These three paths share
 * the captured caption state of a single bind.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.find.ui.TalkListAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.weight.CustomGsyVideo
import com.velvaro.yunshanwu.weight.MyClickableSpan
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Rows inflate item_video_play, and each item is a JSONObject read from mData at the adapter
 * position; every key read below must be present, since org.json getters throw JSONException on a
 * missing key.
 */
class VideoListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_video_play) {


    /**
     * Registers these child views with the BGA base adapter, so clicks on them reach the
     * item-child click listener set by the adapter's owner; nothing in this class handles those
     * clicks.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_back)
        helper.setItemChildClickListener(R.id.ll_share)
        helper.setItemChildClickListener(R.id.iv_find_head1)
        helper.setItemChildClickListener(R.id.tv_follow_user)
        helper.setItemChildClickListener(R.id.ll_video_like)
        helper.setItemChildClickListener(R.id.ll_video_collection)
        helper.setItemChildClickListener(R.id.ll_video_comment)
        helper.setItemChildClickListener(R.id.ll_commend_send)
        helper.setItemChildClickListener(R.id.ll_goods)
    }

    /**
     * Left empty because all binding happens in the payload overload below, which can tell a full
     * bind from a partial refresh.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, item: JSONObject) {
    }

    /**
     * Resets visibility, returns early for hidden posts, rebuilds video and caption only when
     * there is no payload, and always refreshes follow, like, favourite, comment and goods views.
     */
    override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(viewHolder, position, payloads)

        val helper = viewHolder.viewHolderHelper
        val item = mData[position]
        val dynamicVisibility = item.getInt("dynamicVisibility")
        // Rows are recycled, so the visible state is restored first; otherwise a row last used for
        // a hidden post would keep its video hidden.
        helper.setVisibility(R.id.rl_video, View.VISIBLE)
        helper.setVisibility(R.id.iv_look_no, View.GONE)
        // A post with visibility 1 that is not the viewer's own shows only the placeholder; the
        // early return also skips the counter updates below.
        if (!item.getBoolean("isSelf") && dynamicVisibility==1) {
            helper.setVisibility(R.id.rl_video, View.GONE)
            helper.setVisibility(R.id.iv_look_no, View.VISIBLE)
            return
        }
        var isPlay = false
        if(payloads.size==0){//没有负载信息时才刷新视频和文案
            // The flag passed to setUp is false for paths containing rawresource or starting with
            // android, and true for anything else, such as an http URL.
            if (!item.getString("video").contains("rawresource")) {
                isPlay=!item.getString("video").startsWith("android")
            }
            val gsyVideo: CustomGsyVideo = helper.getView(R.id.gsyVideo) as CustomGsyVideo
            gsyVideo.setUp(item.getString("video"), isPlay, "")

            //增加封面
            val imageView = ImageView(mContext)
            //初始化画面
            ImageUtil.getInstance().loadImage(mContext, imageView, item.getString("video").replace(Apps.imgIP,""))

            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // A new ImageView is created on every full bind, so the cover view from the previous
            // item bound to this row is replaced rather than reused.
            gsyVideo.thumbImageView = imageView

            //播放器的位置
            gsyVideo.playPosition = position

            //循环播放
            gsyVideo.setLooping(true)

            // An empty avatar string falls back to the bundled default head image instead of
            // loading.
            if(!item.getString("avatar").equals("")){
                ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_find_head1), item.getString("avatar"))
            }else{
                helper.getImageView(R.id.iv_find_head1).setImageResource(R.drawable.default_head1)
            }
            helper.setText(R.id.tv_find_nickname, item.getString("nickName"))
            // Only the exact string "0" selects the first identity badge; any other value,
            // including a missing-looking one, selects the second.
            if(item.getString("identity").equals("0")){
                helper.getImageView(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
            }else{
                helper.getImageView(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
            }
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_user_level), item.getString("levelLogoImg"))

            // Android's JSONObject.getString returns the text "null" for a JSON null, so both that
            // and the empty string hide the level icon after the load attempt above.
            if(item.getString("levelLogoImg").equals("") || item.getString("levelLogoImg").equals("null")){
                helper.setVisibility(R.id.iv_user_level, View.GONE)
            }else{
                helper.setVisibility(R.id.iv_user_level, View.VISIBLE)
            }

            var titleTV = helper.getTextView(R.id.text_view)
            var timeTV = helper.getTextView(R.id.tv_time)
            var cityTV = helper.getTextView(R.id.tv_city)
            var retractTV = helper.getTextView(R.id.tv_retract)
            var viewJian = helper.getView<View>(R.id.view_jian)
            var rlBottom = helper.getView(R.id.rl_bottom) as RelativeLayout
            // The topic list arrives as a string holding JSON array text; it is parsed outside any
            // try, so malformed text throws out of the bind.
            val topicList = JSONArray(item.getString("topicList"))
            timeTV.setText(item.getString("time"))
            cityTV.setText(item.getString("city"))

            var titleStr = item.getString("title")
            var textStr = item.getString("dynamicDes")
            // Title, a space and the description; its length always equals that of the caption
            // built below, so the later 40-character test measures the caption that is actually
            // shown.
            var str = titleStr+" "+textStr
            // Shown by default; the post block below decides the final state once the line count
            // is known.
            viewJian.visibility = View.VISIBLE
            // Spans are placed on the description alone, using description indices; the title is
            // prefixed only after all spans are set, and the spans move with the text.
            var word = SpannableString(textStr)
            val topicLength = topicList.length()
            if (topicLength > 0){
                var i = 0
                while (i < topicLength) {
                    try {
                        val tagName = topicList.getJSONObject(i).getString("tagName")
                        // Pattern.quote makes the tag match literally, so a tag containing
                        // characters such as + or ( does not act as a regular expression.
                        val p = Pattern.compile(Pattern.quote(tagName))
                        val m = p.matcher(textStr)
                        // Copied per iteration so that each span's click looks up its own topic
                        // rather than the loop's final index.
                        val topicIndex = i

                        while (m.find()) {
                            val start = m.start()
                            // The click sets FindDetailVideoAct.isBack to false and then opens
                            // TalkListAct with the topic's id, tagName and useNum; a missing key
                            // is rethrown as RuntimeException when the link is tapped.
                            val click: MyClickableSpan = object : MyClickableSpan() {
                                override fun onClick(widget: View) {
                                    FindDetailVideoAct.isBack = false
                                    try {
                                        val id = topicList.getJSONObject(topicIndex).getInt("id")
                                        val title = topicList.getJSONObject(topicIndex).getString("tagName")
                                        val useNum = topicList.getJSONObject(topicIndex).getString("useNum")
                                        val bundle = Bundle()
                                        bundle.putInt("id", id)
                                        bundle.putString("title", title)
                                        bundle.putString("useNum", useNum)
                                        val intent = Intent(mContext, TalkListAct::class.java)
                                        intent.putExtras(bundle)
                                        mContext.startActivity(intent)
                                    } catch (e: JSONException) {
                                        throw RuntimeException(e)
                                    }
                                }
                            }
                            // ClickableSpan only receives touches when the TextView uses
                            // LinkMovementMethod; setting it again on each match does no harm.
                            titleTV.setMovementMethod(LinkMovementMethod.getInstance())
                            // The span starts one character before the match when there is one, so
                            // the character just ahead of the tag name is coloured and clickable
                            // too. Every occurrence of the tag in the description gets its own span.
                            word.setSpan(click, (start - 1).coerceAtLeast(0), start + tagName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // Initial tag colour; the expanded caption built later uses #AED3FF
                            // instead.
                            word.setSpan(ForegroundColorSpan(Color.parseColor("#446286")), (start - 1).coerceAtLeast(0), start + tagName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } catch (e: JSONException) {
                        throw RuntimeException(e)
                    }
                    i++
                }
            }


            // With an empty title only the description is shown; otherwise the title and a single
            // space precede it.
            var spannableStringBuilder = if(titleStr.equals("")){
                SpannableStringBuilder(word)
            }else {
                SpannableStringBuilder(titleStr+" ").append(word)
            }
            titleTV.setText(spannableStringBuilder)

            // lineCount is 0 until the TextView has been laid out, so the check is posted to run
            // after the caption is measured.
            titleTV.post {
                // More than two lines means the caption starts collapsed, with time, city and the
                // divider hidden.
                if(titleTV.lineCount > 2){//需要展开
                    timeTV.visibility = View.GONE
                    cityTV.visibility = View.GONE
                    viewJian.visibility = View.GONE
                    spannableStringBuilder = SpannableStringBuilder(titleStr+" ")
                    spannableStringBuilder.append(word)
                    // Example: a 60-character caption is cut to 40, and the 9-character suffix
                    // fills indexes 40 to 48. Indexes 40 to 42 are the dots, and the span that
                    // starts at 43 covers the two spaces and the four-character label.
                    if (str.length>40){
                        spannableStringBuilder.delete(40,spannableStringBuilder.length)
                        spannableStringBuilder.append("...  展示全文")

                        // Expanding rebuilds the spans from the raw description rather than
                        // reusing the truncated builder, because the cut removed part of the text.
                        var click: MyClickableSpan = object : MyClickableSpan() {
                            override fun onClick(widget: View) {
                                viewJian.visibility = View.VISIBLE
                                // word is a captured var, so the retract listener later truncates
                                // this recoloured version.
                                word = SpannableString(textStr)
                                val topicLength = topicList.length()
                                if (topicLength > 0){
                                    var i = 0
                                    while (i < topicLength) {
                                        try {
                                            val tagName = topicList.getJSONObject(i).getString("tagName")
                                            val p = Pattern.compile(Pattern.quote(tagName))
                                            val m = p.matcher(textStr)
                                            val topicIndex = i

                                            while (m.find()) {
                                                val start = m.start()
                                                val click: MyClickableSpan = object : MyClickableSpan() {
                                                    override fun onClick(widget: View) {
                                                        FindDetailVideoAct.isBack = false
                                                        try {
                                                            val id = topicList.getJSONObject(topicIndex).getInt("id")
                                                            val title = topicList.getJSONObject(topicIndex).getString("tagName")
                                                            val useNum = topicList.getJSONObject(topicIndex).getString("useNum")
                                                            val bundle = Bundle()
                                                            bundle.putInt("id", id)
                                                            bundle.putString("title", title)
                                                            bundle.putString("useNum", useNum)
                                                            val intent = Intent(mContext, TalkListAct::class.java)
                                                            intent.putExtras(bundle)
                                                            mContext.startActivity(intent)
                                                        } catch (e: JSONException) {
                                                            throw RuntimeException(e)
                                                        }
                                                    }
                                                }
                                                titleTV.setMovementMethod(LinkMovementMethod.getInstance())
                                                word.setSpan(click, (start - 1).coerceAtLeast(0), start + tagName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                word.setSpan(ForegroundColorSpan(Color.parseColor("#AED3FF")), (start - 1).coerceAtLeast(0), start + tagName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            }
                                        } catch (e: JSONException) {
                                            throw RuntimeException(e)
                                        }
                                        i++
                                    }
                                }

                                spannableStringBuilder = if(titleStr.equals("")){
                                    SpannableStringBuilder(word)
                                }else {
                                    SpannableStringBuilder(titleStr+" ").append(word)
                                }
                                titleTV.setText(spannableStringBuilder)
                                timeTV.visibility = View.VISIBLE
                                cityTV.visibility = View.VISIBLE
                                // Once expanded, the bottom bar and the retract view appear
                                // together; this is the only place that makes the retract view
                                // visible.
                                rlBottom.visibility = View.VISIBLE
                                retractTV.visibility = View.VISIBLE
                            }
                        }
                        // Only the suffix is clickable and tinted; the dots before it stay plain.
                        spannableStringBuilder.setSpan(click, 43, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        titleTV.movementMethod = LinkMovementMethod.getInstance()
                        var foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#80ffffff"))
                        spannableStringBuilder.setSpan(foregroundColorSpan, 43, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        titleTV.setText(spannableStringBuilder)
                        // The bottom bar stays hidden while the caption is collapsed and returns
                        // on expand.
                        rlBottom.visibility = View.GONE
                    }else{
                        // More than two lines but at most 40 characters: no cut is possible, so
                        // the caption stays whole and the extra info shows.
                        viewJian.visibility = View.GONE
                        timeTV.visibility = View.VISIBLE
                        cityTV.visibility = View.VISIBLE
                        rlBottom.visibility = View.VISIBLE
                        retractTV.visibility = View.GONE
                    }
                }else{//不需要
                    // The caption fits in two lines: all info shows and no retract view is needed.
                    viewJian.visibility = View.GONE
                    timeTV.visibility = View.VISIBLE
                    cityTV.visibility = View.VISIBLE
                    rlBottom.visibility = View.VISIBLE
                    retractTV.visibility = View.GONE

                }
            }

            //收回点击
            retractTV.setOnClickListener {
                // Installed on every full bind, this listener collapses again with the same
                // 40-character cut and expand link as the post block. It reads the current word
                // and the shared builder.
                timeTV.visibility = View.GONE
                cityTV.visibility = View.GONE
                viewJian.visibility = View.GONE
                spannableStringBuilder = SpannableStringBuilder(titleStr+" ")
                spannableStringBuilder.append(word)
                if (str.length>40){
                    spannableStringBuilder.delete(40,spannableStringBuilder.length)
                    spannableStringBuilder.append("...  展示全文")
                    // Same expand behaviour as the link built in the post block, so expanding and
                    // collapsing can alternate without limit.
                    var click: MyClickableSpan = object : MyClickableSpan() {
                        override fun onClick(widget: View) {
                            viewJian.visibility = View.VISIBLE
                            word = SpannableString(textStr)
                            val topicLength = topicList.length()
                            if (topicLength > 0){
                                var i = 0
                                while (i < topicLength) {
                                    try {
                                        val tagName = topicList.getJSONObject(i).getString("tagName")
                                        val p = Pattern.compile(Pattern.quote(tagName))
                                        val m = p.matcher(textStr)
                                        val topicIndex = i

                                        while (m.find()) {
                                            val start = m.start()
                                            val click: MyClickableSpan = object : MyClickableSpan() {
                                                override fun onClick(widget: View) {
                                                    FindDetailVideoAct.isBack = false
                                                    try {
                                                        val id = topicList.getJSONObject(topicIndex).getInt("id")
                                                        val title = topicList.getJSONObject(topicIndex).getString("tagName")
                                                        val useNum = topicList.getJSONObject(topicIndex).getString("useNum")
                                                        val bundle = Bundle()
                                                        bundle.putInt("id", id)
                                                        bundle.putString("title", title)
                                                        bundle.putString("useNum", useNum)
                                                        val intent = Intent(mContext, TalkListAct::class.java)
                                                        intent.putExtras(bundle)
                                                        mContext.startActivity(intent)
                                                    } catch (e: JSONException) {
                                                        throw RuntimeException(e)
                                                    }
                                                }
                                            }
                                            titleTV.setMovementMethod(LinkMovementMethod.getInstance())
                                            word.setSpan(click, (start - 1).coerceAtLeast(0), start + tagName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            word.setSpan(ForegroundColorSpan(Color.parseColor("#AED3FF")), (start - 1).coerceAtLeast(0), start + tagName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        }
                                    } catch (e: JSONException) {
                                        throw RuntimeException(e)
                                    }
                                    i++
                                }
                            }

                            spannableStringBuilder = if(titleStr.equals("")){
                                SpannableStringBuilder(word)
                            }else {
                                SpannableStringBuilder(titleStr+" ").append(word)
                            }
                            titleTV.setText(spannableStringBuilder)
                            timeTV.visibility = View.VISIBLE
                            cityTV.visibility = View.VISIBLE
                            rlBottom.visibility = View.VISIBLE
                            retractTV.visibility = View.VISIBLE
                        }
                    }
                    // Suffix offsets match those of the first collapse, because the cut point and
                    // the suffix text are the same.
                    spannableStringBuilder.setSpan(click, 43, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    titleTV.movementMethod = LinkMovementMethod.getInstance()
                    var foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#80ffffff"))
                    spannableStringBuilder.setSpan(foregroundColorSpan, 43, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    titleTV.setText(spannableStringBuilder)
                    rlBottom.visibility = View.GONE
                }
            }
        }

        // Runs on partial binds too, so follow state can be refreshed through a payload without
        // restarting the video.
        if(item.getBoolean("isSelf")){//自己
            helper.getTextView(R.id.tv_follow_user).setVisibility(View.GONE)
        }else{//不是自己的
            helper.getTextView(R.id.tv_follow_user).setVisibility(View.VISIBLE)
        }

        // isInterest 0 shows the unfollowed label on a filled background; any other value shows
        // the followed label on an outlined one.
        if(item.getInt("isInterest") == 0){
            helper.getTextView(R.id.tv_follow_user).setText("关注")
            helper.getTextView(R.id.tv_follow_user).setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }else{
            helper.getTextView(R.id.tv_follow_user).setText("已关注")
            helper.getTextView(R.id.tv_follow_user).setBackgroundResource(R.drawable.base_circle_frame_white)
        }


        // Icons switch on 0 versus any other value; the counts are shown exactly as the strings
        // received.
        if(item.getInt("isLikes") == 0){
            helper.getImageView(R.id.iv_like).setImageResource(R.drawable.like_white)
        }else{
            helper.getImageView(R.id.iv_like).setImageResource(R.drawable.collection_red)
        }
        helper.setText(R.id.tv_like, item.getString("likesNum"))

        if(item.getInt("isFavorites") == 0){
            helper.getImageView(R.id.iv_collection).setImageResource(R.drawable.collection_white)
        }else{
            helper.getImageView(R.id.iv_collection).setImageResource(R.drawable.dynamic_collection_orange1)
        }
        helper.setText(R.id.tv_collection, item.getString("favoriteNum"))
        helper.setText(R.id.tv_comment, item.getString("commentNum"))

        // A goodsId of 0 means no goods, so the comment-send box takes its place; exactly one of
        // the two is visible after every bind.
        if(item.getInt("goodsId") == 0){//没商品
            helper.setVisibility(R.id.ll_goods, View.GONE)
            helper.setVisibility(R.id.ll_commend_send, View.VISIBLE)
        }else{
            helper.setVisibility(R.id.ll_goods, View.VISIBLE)
            helper.setVisibility(R.id.ll_commend_send, View.GONE)
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods_head), item.getString("goodsLogoImg"))
            // The price string is shown as received, prefixed with a full-width yen sign.
            helper.setText(R.id.tv_goods_price, "￥"+item.getString("goodsPrice"))
        }
    }

    /**
     * Adds nothing beyond the superclass; all binding is done in the payload overload above.
     */
    override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
    }

}
