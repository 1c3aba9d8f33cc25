/*
 * Binds top-level comment rows, each a JSONObject, and nests a second RecyclerView in every row to
 * show that row's replies through AllCommentAdapter1. fillData reads the author, badge, content,
 * time and like fields. It then merges the row's replyList with any new replies from addReplyList
 * and decides whether the expand link is shown. Taps on replies are passed to mChildListener and
 * mChildLongListener with both the parent row position and the child position. After binding, the
 * merged replies are written back into the model and addReplyList is reset, so the same JSONObject
 * must stay in the data list for later binds to show those replies.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGAOnItemChildLongClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONArray
import org.json.JSONObject

class AllCommentAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_all_comment) {
    /**
     * Registers the avatar, like area, row body and expand link with the base adapter's item-child
     * click listener; the row body also reports long presses.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_head)
        helper.setItemChildClickListener(R.id.ll_comment_like)
        helper.setItemChildClickListener(R.id.ll_all)
        helper.setItemChildLongClickListener(R.id.ll_all)
        helper.setItemChildClickListener(R.id.tv_more_comment)
    }

    override fun onBindViewHolder(
        holder: BGARecyclerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only hands off to the base class, so payload-based partial binds behave as the base
        // adapter defines.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        //头像
        if (model.getString("head_icon") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head),model.getString("head_icon"))
        } else {
            (helper.getImageView(R.id.iv_head)).setImageResource(R.drawable.info_head)
        }
        //姓名
        helper.setText(R.id.tv_name, model.getString("nickName"))
        if (model.getString("type") == "0") {
            (helper.getImageView(R.id.iv_identity)).setImageResource(R.drawable.home_identity_img1)
        } else {
            (helper.getImageView(R.id.iv_identity)).setImageResource(R.drawable.home_identity_img)
        }
        val iv_honor =helper.getImageView(R.id.iv_honor)
        // Both an empty badge string and the literal text "null" hide the badge. Visibility is set
        // in both branches because a recycled row keeps the state of its previous item.
        if (model.getString("xunzhang") != "" && model.getString("xunzhang") != "null") {
            iv_honor.setVisibility(View.VISIBLE)
            ImageUtil.getInstance()
                .loadImage(mContext, iv_honor, model.optString("xunzhang"))
        } else {
            iv_honor.setVisibility(View.GONE)
        }
        //内容
        helper.setText(R.id.tv_content, model.getString("content"))
        //时间
        helper.setText(R.id.tv_time, model.getString("time"))
        //第二条不显示底线
        if (position == 1) {
            helper.setVisibility(R.id.view_line, View.GONE)
        } else {
            helper.setVisibility(R.id.view_line, View.VISIBLE)
        }
        //点赞总数
        helper.setText(R.id.tv_num, format(model.getInt("likeNum")))
        // An isLike of 0 means not liked, shown with the outline icon and a grey #999999 count;
        // any other value shows the red icon with a darker #666666 count.
        if (model.getInt("isLike") == 0) {
            (helper.getImageView(R.id.iv_like)).setImageResource(R.drawable.collection_black1)
            helper.getTextView(R.id.tv_num).setTextColor(Color.parseColor("#999999"))
        } else {
            (helper.getImageView(R.id.iv_like)).setImageResource(R.drawable.collection_red)
            helper.getTextView(R.id.tv_num).setTextColor(Color.parseColor("#666666"))
        }
        // A zero count is made INVISIBLE rather than GONE, so it keeps its space in the layout
        // instead of showing the "0" that format returns.
        if (model.getInt("likeNum") == 0) {
            helper.setVisibility(R.id.tv_num, View.INVISIBLE)
        } else {
            helper.setVisibility(R.id.tv_num, View.VISIBLE)
        }
        val list: MutableList<JSONObject> = ArrayList()
        //原有的子评论
        val replyList = JSONArray(model.getString("replyList"))
        //评论总数
        val commentNum = model.optInt("commentNum")
        //原有的子评论数组
        for (i in 0 until replyList.length()) {
            list.add(replyList.getJSONObject(i))
        }
        val rv_childList = helper.getView(R.id.rv_childList) as RecyclerView
        // A new layout manager and child adapter are created on every bind, so a reply list
        // carries no state over from the row's previous item.
        rv_childList.layoutManager = LinearLayoutManager(mContext)
        val adapter = AllCommentAdapter1(rv_childList)
        rv_childList.adapter = adapter
        adapter.setData(list)
        //新增的子评论集合
        val addReplyList = JSONArray(model.getString("addReplyList"))
        if (addReplyList.length() == 1) {
            // The stored replayPosition is shifted up by one. A stored -2 gives -1 and appends the
            // single new reply at the end, while a stored 0 inserts it at index 1 of the reply
            // list.
            val replayPosition = model.getInt("replayPosition") + 1
            if (replayPosition == -1) {
                val firstList: MutableList<JSONObject> = ArrayList()
                firstList.add(addReplyList.getJSONObject(0))
                adapter.addMoreData(firstList)
            } else {
                adapter.addItem(replayPosition, addReplyList.getJSONObject(0))
            }
        } else if (addReplyList.length() > 1) {
            // When there are several new replies, they are all appended after the existing ones,
            // whatever replayPosition holds.
            val moreList: MutableList<JSONObject> = ArrayList()
            for (i in 0 until addReplyList.length()) {
                moreList.add(addReplyList.getJSONObject(i))
            }
            adapter.addMoreData(moreList)
        }
        //判断是否需要展开其他评论
        if (commentNum - addReplyList.length() - replyList.length() > 0) {
            helper.setVisibility(R.id.tv_more_comment, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.tv_more_comment, View.GONE)
        }
        // With isZhan 0 the link names the remaining count, giving 展开7条评论 in the example above;
        // otherwise it reads 展开更多. The text is set even when the link is hidden.
        if (model.getInt("isZhan") == 0) {
            helper.setText(
                R.id.tv_more_comment,
                "展开" + (commentNum - addReplyList.length() - replyList.length()) + "条评论"
            )
        } else {
            helper.setText(R.id.tv_more_comment, "展开更多")
        }
        // The outer position captured for this bind is forwarded with the reply's own position, so
        // the listener knows both the comment row and the reply index.
        adapter.setOnItemChildClickListener(BGAOnItemChildClickListener { parent, childView, childPosition ->
            mChildListener?.onChildListener(childView,
                position,
                childPosition)
        })
        adapter.setOnItemChildLongClickListener(
            BGAOnItemChildLongClickListener { parent, childView, childPosition ->
                mChildLongListener?.onChildLongListener(childView, position, childPosition)
                // Returning true consumes the long press.
                true
            })
        // Writing the merged list back and setting addReplyList to an empty array means a later
        // bind parses no new replies, so they are not added a second time.
        val childList = adapter.getData() as ArrayList<JSONObject>
        model.put("replyList", childList)
        model.put("addReplyList", "[]")
    }

    //子评论子控件点击
    private var mChildListener: IChildClickListener? = null
    /**
     * While no listener is set, taps on reply children are dropped.
     */
    fun setChildclickListener(listener: IChildClickListener) {
        mChildListener = listener
    }

    //子评论子控件长按
    private var mChildLongListener: IChildLongClickListener? = null
    fun setChildLongClickListener(listener: IChildLongClickListener) {
        mChildLongListener = listener
    }

    //子评论子控件长按
    interface IChildLongClickListener {
        /**
         * parent is the outer comment's position and child is the position within that comment's
         * reply list.
         */
        fun onChildLongListener(childView: View, parent: Int, child: Int)
    }

    //子评论子控件点击
    interface IChildClickListener {
        fun onChildListener(childView: View, parent: Int, child: Int)
    }

    /**
     * Shortens counts. Values from 1 to 999 print as they are. Values from 1000 to 9999 become
     * thousands with one truncated decimal, so 1500 gives 1.5k and 9999 gives 9.9k. Values of
     * 10000 and up become units of ten thousand, so 12345 gives 1.2w. Zero or a negative value
     * gives 0.
     */
    fun format(num: Int): String {
        return if (1 <= num && num <= 999) {
            num.toString()
        } else if (999 <= num && num <= 9999) {
            val i = num / 1000
            i.toString() + "." + (num - i * 1000) / 100 + "k"
        } else if (num >= 10000) {
            val i = num / 10000
            i.toString() + "." + (num - i * 10000) / 1000 + "w"
        } else {
            "0"
        }
    }
}
