/*
 * Binds each answer row's JSON into item_answer: author header, follow or own-answer menu, text,
 * optional video, like and collection marks, and up to two comments. Clicks on the listed child
 * views go to the adapter's item-child listener. Clicks inside the nested comment list are passed
 * up through the two custom listener interfaces, tagged with this row's position. Each bind builds
 * a fresh AnswerCommentAdapter for its row, so recycled rows never show another row's comments.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGAOnItemChildLongClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.huantansheng.easyphotos.play.JzvdStd
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONArray
import org.json.JSONObject

/**
 * 回答列表 of TiwenDetailAct. Rows come from TiwenDetailAct.setAnswerInfo: name, head_icon, time, type, xunzhang,
 * content, video, zanNum/isZan, isCollection, isFollow, commentNum, total, uid, userId (1 = the viewer's own answer)
 * and commentList, a JSON array text whose first two comments show in an AnswerCommentAdapter.
 */
class AnswerAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_answer) {

    /**
     * Only these ids reach the item-child click listener, so a new clickable view in item_answer
     * gives no callback until it is added here.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_user)
        helper.setItemChildClickListener(R.id.tv_follow)
        helper.setItemChildClickListener(R.id.ll_status)
        helper.setItemChildClickListener(R.id.ll_like)
        helper.setItemChildClickListener(R.id.ll_answer)
        helper.setItemChildClickListener(R.id.ll_zan)
        helper.setItemChildClickListener(R.id.ll_share)
        helper.setItemChildClickListener(R.id.tv_more_comment)
        helper.setItemChildClickListener(R.id.ll_answer1)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // The answer count heads the list, on the first row only.
        helper.setVisibility(R.id.tv_total, if (position == 0) View.VISIBLE else View.GONE)
        helper.setText(R.id.tv_total, "全部回答 " + model.optInt("total"))
        // getString throws JSONException when head_icon is missing; an empty value falls back to
        // the default head image.
        if (model.getString("head_icon") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head), model.getString("head_icon"))
        } else {
            helper.getImageView(R.id.iv_head).setImageResource(R.drawable.info_head)
        }
        helper.setText(R.id.tv_name, model.getString("name"))
        // Only type "0" picks home_identity_img1; any other value, even an empty one, picks
        // home_identity_img.
        if (model.getString("type") == "0") {
            helper.getImageView(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
        } else {
            helper.getImageView(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
        }
        val xunzhang = model.optString("xunzhang")
        // optString gives "" for a missing key, and a JSON null reads as the text "null", so
        // either case hides the badge.
        if (xunzhang != "" && xunzhang != "null") {
            helper.setVisibility(R.id.iv_honor, View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_honor), xunzhang)
        } else {
            helper.setVisibility(R.id.iv_honor, View.GONE)
        }
        helper.setText(R.id.tv_time, model.getString("time"))

        // Following and the edit/delete menu belong to others' answers and to one's own, respectively.
        val own = model.optInt("userId") == 1
        helper.setVisibility(R.id.tv_follow, if (own) View.GONE else View.VISIBLE)
        helper.setVisibility(R.id.ll_status, if (own) View.VISIBLE else View.GONE)
        // Any isFollow other than 0 counts as followed; the label is set even when own rows hide
        // it.
        if (model.getInt("isFollow") == 0) {
            helper.setText(R.id.tv_follow, "+关注")
            helper.setTextColor(R.id.tv_follow, Color.parseColor("#D2AD78"))
        } else {
            helper.setText(R.id.tv_follow, "已关注")
            helper.setTextColor(R.id.tv_follow, Color.parseColor("#999999"))
        }

        val content = model.getString("content")
        // A "null" content hides the view, but the literal text is still set into it.
        helper.setVisibility(R.id.tv_content, if (content == "" || content == "null") View.GONE else View.VISIBLE)
        helper.setText(R.id.tv_content, content)

        val video = model.optString("video")
        val videoView = helper.getView<JzvdStd>(R.id.videoView)
        if (video == "" || video == "null") {
            videoView.visibility = View.GONE
        } else {
            videoView.visibility = View.VISIBLE
            // video is a path joined onto Apps.imgIP, and the player gets an empty title.
            videoView.setUp(Apps.imgIP + video, "")
        }

        // format shows zanNum 0 or any negative count as "0".
        helper.setText(R.id.tv_like_num, format(model.getInt("zanNum")))
        helper.getImageView(R.id.iv_like)
            .setImageResource(if (model.getInt("isZan") == 0) R.drawable.find_zan_not else R.drawable.find_zan_yes)
        helper.getImageView(R.id.iv_collection)
            .setImageResource(if (model.getInt("isCollection") == 0) R.drawable.tiwen_collection_not else R.drawable.tiwen_collection_yes)
        helper.setText(R.id.tv_comment_num, format(model.getInt("commentNum")))

        // The first two comments are shown; the rest open in AllCommentDialog through tv_more_comment.
        val comments = JSONArray(model.getString("commentList"))
        val list = ArrayList<JSONObject>()
        for (i in 0 until minOf(2, comments.length())) {
            list.add(comments.getJSONObject(i))
        }
        val recyclerComment = helper.getView<RecyclerView>(R.id.recycler_comment)
        // A new layout manager and adapter are made on every bind rather than reused from the
        // recycled view.
        recyclerComment.layoutManager = LinearLayoutManager(mContext)
        val adapter = AnswerCommentAdapter(recyclerComment)
        recyclerComment.adapter = adapter
        adapter.setData(list)
        recyclerComment.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        val commentNum = model.getInt("commentNum")
        // commentNum 5 with 2 shown reveals the link, while commentNum 2 hides it; the label uses
        // the server count, not the array length.
        helper.setVisibility(R.id.tv_more_comment, if (commentNum > list.size) View.VISIBLE else View.GONE)
        helper.setText(R.id.tv_more_comment, "查看全部" + commentNum + "条评论")

        // Comment clicks report this row and the comment's index in commentList.
        adapter.setOnItemChildClickListener(BGAOnItemChildClickListener { _, childView, childPosition ->
            mChildListener?.onChildListener(childView, position, childPosition)
        })
        // Returning true consumes the long press, so no plain click follows it.
        adapter.setOnItemChildLongClickListener(BGAOnItemChildLongClickListener { _, childView, childPosition ->
            mChildLongListener?.onChildLongListener(childView, position, childPosition)
            true
        })
    }

    /** 999 stays "999", 1500 gives "1.5k", 15000 gives "1.5w", as in AnswerCommentAdapter. */
    fun format(num: Int): String {
        // Digits are cut off, not rounded: 9999 gives "9.9k" and 123456 gives 12 and 3456/1000 =
        // 3, so "12.3w".
        return if (num in 1..999) {
            num.toString()
        } else if (num in 1000..9999) {
            (num / 1000).toString() + "." + num % 1000 / 100 + "k"
        } else if (num >= 10000) {
            (num / 10000).toString() + "." + num % 10000 / 1000 + "w"
        } else {
            "0"
        }
    }

    /**
     * These fields are read when a comment is clicked, not when the row is bound, so a listener
     * set after binding still works. While one is null, the click is dropped.
     */
    private var mChildListener: IChildClickListener? = null
    private var mChildLongListener: IChildLongClickListener? = null

    fun setChildclickListener(listener: IChildClickListener) {
        mChildListener = listener
    }

    fun setChildLongClickListener(listener: IChildLongClickListener) {
        mChildLongListener = listener
    }

    /**
     * answerIndex is the row position captured at bind time. commentIndex is the position among
     * the shown comments, which matches the index in commentList because only its first two
     * entries are shown.
     */
    interface IChildClickListener {
        fun onChildListener(view: View, answerIndex: Int, commentIndex: Int)
    }

    interface IChildLongClickListener {
        fun onChildLongListener(view: View, answerIndex: Int, commentIndex: Int)
    }
}
