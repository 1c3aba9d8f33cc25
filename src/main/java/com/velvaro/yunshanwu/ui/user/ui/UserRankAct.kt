/*
 * Shows a ranking screen with three tabs, a three-slot podium, a scrolling list for the remaining
 * entries and the viewer's own rank and score. Tapping a tab stores its index in type, and
 * refreshView restyles the tabs and calls loadRank. The success callback of loadRank fills the
 * podium, the adapter and the bottom bar from one response. The podium ids are kept in uid1..uid3,
 * so the head click listeners read the most recently loaded values. Separately, onStart opens a
 * browse record whose id is held in pageID, and onStop closes that record and clears the id.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.UserRankAdapter
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class UserRankAct:ProAct() {
    /**
     * Each time the screen becomes visible, a new browse record is requested, and the id that
     * comes back is paired with the one onStop ends.
     */
    override fun onStart() {
        super.onStart()
        startPageNum()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // stopPageNum does nothing unless startPageNum's request has already succeeded and set
        // pageID.
        stopPageNum()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_rank
    }

    override fun initView() {
        // The adapter must exist before refreshView starts loadRank, because the success callback
        // dereferences mAdapter with !!.
        initRecyclerView()
        refreshView()
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_rank_back).setOnClickListener { finish() }
        iv_refresh_view.setOnClickListener { loadRank() }
        findViewById<BGAImageView>(R.id.iv_head1).setOnClickListener {jumpUserHome(uid1) }
        findViewById<BGAImageView>(R.id.iv_head2).setOnClickListener {jumpUserHome(uid2) }
        findViewById<BGAImageView>(R.id.iv_head3).setOnClickListener {jumpUserHome(uid3) }
        // Each tab only sets type and reloads, and refreshView treats any value other than 0 or 1
        // as the third tab.
        findViewById<RelativeLayout>(R.id.rl_seven).setOnClickListener { type = 0;refreshView() }
        findViewById<RelativeLayout>(R.id.rl_year).setOnClickListener { type = 1;refreshView() }
        findViewById<RelativeLayout>(R.id.rl_total).setOnClickListener { type = 2;refreshView() }
        // An empty Bundle is passed because ScoreRecordAct receives no arguments from this screen.
        findViewById<TextView>(R.id.tv_my_record).setOnClickListener { onIntent(ScoreRecordAct::class.java,Bundle()) }
    }

    /**
     * The user id is written both to the shared Apps.uid and to the "uid" extra, so UserHomeAct
     * can read it from either place.
     */
    fun jumpUserHome(uid:Int) {
        Apps.uid = uid
        val intents = Intent(this,UserHomeAct::class.java)
        intents.putExtra("uid",uid)
        startActivity(intents)
    }

    /**
     * All three tabs are first reset to the unselected colour and size with their underline
     * hidden, and then only the tab matching type is enlarged and underlined. Because of this,
     * switching tabs never leaves two tabs highlighted.
     */
    fun refreshView() {
        findViewById<TextView>(R.id.tv_seven).setTextColor(Color.parseColor("#d2ad78"))
        findViewById<TextView>(R.id.tv_seven).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.sp_15))
        findViewById<View>(R.id.line_seven).visibility = View.GONE
        findViewById<TextView>(R.id.tv_year).setTextColor(Color.parseColor("#d2ad78"))
        findViewById<TextView>(R.id.tv_year).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.sp_15))
        findViewById<View>(R.id.line_year).visibility = View.GONE
        findViewById<TextView>(R.id.tv_total).setTextColor(Color.parseColor("#d2ad78"))
        findViewById<TextView>(R.id.tv_total).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.sp_15))
        findViewById<View>(R.id.line_total).visibility = View.GONE
        when(type){
            0 -> {
                findViewById<TextView>(R.id.tv_seven).setTextColor(Color.parseColor("#B28039"))
                findViewById<TextView>(R.id.tv_seven).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.sp_16))
                findViewById<View>(R.id.line_seven).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_year).setTextColor(Color.parseColor("#B28039"))
                findViewById<TextView>(R.id.tv_year).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.sp_16))
                findViewById<View>(R.id.line_year).visibility = View.VISIBLE
            }
            else -> {
                findViewById<TextView>(R.id.tv_total).setTextColor(Color.parseColor("#B28039"))
                findViewById<TextView>(R.id.tv_total).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.sp_16))
                findViewById<View>(R.id.line_total).visibility = View.VISIBLE
            }
        }
        // Every tab change triggers a new request, even when the same tab is tapped again.
        loadRank()
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerRank).layoutManager = LinearLayoutManager(getContexts())
        mAdapter = UserRankAdapter(findViewById<RecyclerView>(R.id.recyclerRank))
        findViewById<RecyclerView>(R.id.recyclerRank).adapter = mAdapter
        // Only taps on a row's head image are handled, and other child views fall through the when
        // without any action.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_rank_head -> {
                    // The row's "id" was stored as a string in loadRank, and getInt converts a
                    // numeric string such as "42" to 42.
                    jumpUserHome((mAdapter!!.data[position] as JSONObject).getInt("id"))
                }
            }
        }
    }

    /**
     * This is null until initRecyclerView runs. After that, loadRank and the item click listener
     * both rely on it being set.
     */
    var mAdapter:UserRankAdapter? = null

    private fun loadRank() {
        // The loading indicator shown here is hidden only in onRequestFinish, so it stays up until
        // the request ends, whether it succeeds or fails.
        showLoadings("")
        val params = HttpParams()
        // The current tab index is sent as "type", so the server decides which ranking comes back.
        params.put("type",type)
        onGetRequestAction(HttpUrls.USER_RANK_URL, params, object : IRequestCallback {
            // On error, the screen keeps whatever the previous successful load displayed.
            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                hideLoadings()
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The callback expects a "data" object containing avatar, rankNum, score and
                // rankingList, and getString/getJSONArray throw if any of these keys is missing.
                val data = resObj!!.getJSONObject("data")
                val avatar = data.getString("avatar")
                val rankNum = data.getString("rankNum")
                val userScore = data.getString("score")
                if (avatar!=""){
                    ImageUtil.getInstance().loadImage(this@UserRankAct, findViewById<BGAImageView>(R.id.tv_user_head), avatar)
                }else{
                    findViewById<BGAImageView>(R.id.tv_user_head).setImageResource(R.drawable.default_head1)
                }
                findViewById<TextView>(R.id.tv_user_rank).text = rankNum
                findViewById<TextView>(R.id.tv_user_score).text = userScore
                // All three podium slots are hidden before the loop, so a shorter list after a tab
                // switch does not leave earlier entries showing. For example, with two entries
                // only ll_one and ll_two become visible again.
                findViewById<LinearLayout>(R.id.ll_two).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_one).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_three).visibility = View.INVISIBLE

                val sevenList = data.getJSONArray("rankingList")
                // Only entries after the third go into this list, and it is reused as the
                // adapter's whole data set.
                val lists = ArrayList<JSONObject>()
                if (sevenList.length()>0){
                    for (i in 0 until sevenList.length()){
                        val jsonObject = sevenList.getJSONObject(i)
                        // Index 0, 1 and 2 fill the podium slots and set uid1, uid2 and uid3.
                        // Every later index becomes an adapter row.
                        when(i){
                            0 -> {
                                // These ids are read later by the head click listeners set in
                                // initListener.
                                uid1 = jsonObject.getInt("id")
                                findViewById<LinearLayout>(R.id.ll_one).visibility = View.VISIBLE
                                if (jsonObject.getString("avatar")!=""){
                                    ImageUtil.getInstance().loadImage(this@UserRankAct,
                                            findViewById<BGAImageView>(R.id.iv_head1), jsonObject.getString("avatar"))
                                }else{
                                    findViewById<BGAImageView>(R.id.iv_head1).setImageResource(R.drawable.info_head)
                                }
                                findViewById<TextView>(R.id.tv_nickName1).text = jsonObject.getString("nickName")
                                findViewById<TextView>(R.id.tv_score1).text = jsonObject.getString("score")
                            }
                            1 -> {
                                uid2 = jsonObject.getInt("id")
                                findViewById<LinearLayout>(R.id.ll_two).visibility = View.VISIBLE
                                if (jsonObject.getString("avatar")!=""){
                                    ImageUtil.getInstance().loadImage(this@UserRankAct,
                                            findViewById<BGAImageView>(R.id.iv_head2), jsonObject.getString("avatar"))
                                }else{
                                    findViewById<BGAImageView>(R.id.iv_head2).setImageResource(R.drawable.info_head)
                                }
                                findViewById<TextView>(R.id.tv_nickName2).text = jsonObject.getString("nickName")
                                findViewById<TextView>(R.id.tv_score2).text = jsonObject.getString("score")
                            }
                            2 -> {
                                uid3 = jsonObject.getInt("id")
                                findViewById<LinearLayout>(R.id.ll_three).visibility = View.VISIBLE
                                if (jsonObject.getString("avatar")!=""){
                                    ImageUtil.getInstance().loadImage(this@UserRankAct,
                                            findViewById<BGAImageView>(R.id.iv_head3), jsonObject.getString("avatar"))
                                }else{
                                    findViewById<BGAImageView>(R.id.iv_head3).setImageResource(R.drawable.info_head)
                                }
                                findViewById<TextView>(R.id.tv_nickName3).text = jsonObject.getString("nickName")
                                findViewById<TextView>(R.id.tv_score3).text = jsonObject.getString("score")
                            }
                            else -> {
                                // Each adapter row is rebuilt with the keys the adapter reads:
                                // "avatar" is renamed to "headIcon" and "rankNum" to "rank".
                                val objec = JSONObject()
                                objec.put("nickName",jsonObject.getString("nickName"))
                                objec.put("headIcon",jsonObject.getString("avatar"))
                                objec.put("rank",jsonObject.getString("rankNum"))
                                objec.put("score",jsonObject.getString("score"))
                                // An entry whose id reads as the string "null" is left out of the
                                // list entirely. For example, five entries where the fourth has a
                                // null id give one row.
                                if (jsonObject.getString("id") == "null"){
                                }else{
                                    objec.put("id",jsonObject.getString("id"))
                                    lists.add(objec)
                                }
                            }
                        }
                    }
                }

                // The adapter is replaced on every load, so an empty list clears any rows from the
                // previous tab.
                mAdapter!!.setData(lists)

                // The list section is shown only when there are more than three entries. For
                // example, 5 entries show 2 rows, while 3 entries hide the section.
                if (sevenList.length()>3){
                    findViewById<LinearLayout>(R.id.ll_rank_list).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.ll_rank_list).visibility = View.GONE
                }
                // A rankNum of exactly "0" hides the bottom bar with the viewer's own rank. Any
                // other string shows it.
                if (rankNum=="0"){
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * type is the selected tab index: 0 and 1 select the first two tabs, and anything else the
     * third. It is sent with each rank request.
     */
    var type = 0
    var uid1 = 0
    var uid2 = 0
    var uid3 = 0


    //    页面开始浏览
    var pageNo = "0602"
    /**
     * An empty pageID means no browse record is open. startPageNum fills it and stopPageNum clears
     * it.
     */
    var pageID = ""
    private fun startPageNum(){
        val params = HttpParams()
        params["pageNo"] = pageNo
        params["sourceName"] = "yingyongbao"
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // optInt returns 0 when "code" is absent, so pageID is set only on an explicit
                // 200.
                if (resObj!!.optInt("code") == 200){
                    pageID = resObj.getString("data")
                }
            }
            override fun onRequestFinish() {}
            override fun onRequestError(resObj: JSONObject?) {}
        })
    }

    //    页面浏览结束
    private fun stopPageNum(){
        if (pageID != ""){

            val params = HttpParams()
            params["id"] = pageID
            // pageID is cleared before the request is sent, so a second onStop without a new start
            // sends nothing, even if this end request fails.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}
                override fun onRequestFinish() {}
                override fun onRequestError(resObj: JSONObject?) {}
            })
        }
    }
}
