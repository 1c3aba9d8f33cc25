/*
 * Shows a ranking screen with the current user's avatar, rank and score, a podium for the first
 * three entries and a list for the rest. Tapping one of three tabs sets type, moves the tab
 * highlight and reloads. The hosting activity's refresh icon reloads with the current type. Each
 * load sends type to the rank endpoint, and the success callback fills every view from the
 * returned data object. Tapping a podium head or a list avatar opens that user's home page, using
 * the uids stored by the latest load.
 */
package com.velvaro.yunshanwu.miaoli.main.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.adapter.UserRankAdapter
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.ImageUtil

import kotlinx.android.synthetic.main.fragment_rank.*

import org.json.JSONObject

class RankFragment : ProFragment() {
    //选择哪个类型
  var type : Int = 0
  var mAdapter: UserRankAdapter? = null
  /**
   * Ids of the podium entries at positions 0, 1 and 2. loadRank fills them with optInt, which
   * gives 0 when id is absent. The head click handlers read them at click time, so they follow the
   * latest load.
   */
  var uid1 : Int = 0
  var uid2 : Int = 0
  var uid3 : Int = 0
  override fun getLayoutId(): Int {
    return R.layout.fragment_rank
  }

  override fun initView() {
    initRecyclerView()
    refreshView()
  }

  override fun initData() {
  }

  override fun initListener() {
    (activity as ProAct).iv_refresh_view.setOnClickListener {
      loadRank()
    }
    iv_head1.setOnClickListener { jumpUserHome(uid1) }
    iv_head2.setOnClickListener { jumpUserHome(uid2) }
    iv_head3.setOnClickListener { jumpUserHome(uid3) }
    // Each tab writes its own type value (0, 1 or 2) before refreshView, because refreshView reads
    // type both for the highlight and for the request.
    rl_seven.setOnClickListener {
      type = 0
      refreshView()
    }
    rl_year.setOnClickListener {
      type = 1
      refreshView()
    }
    rl_total.setOnClickListener {
      type = 2
      refreshView()
    }

  }
  fun jumpUserHome(uid: Int) {
    Apps.setUid(uid)
    val intent = Intent(activity, UserHomeAct::class.java)
    intent.putExtra("uid", uid)
    startActivity(intent)
  }

  override fun processLogic(savedInstanceState: Bundle?) {
  }
  fun refreshView(){
    // All three tabs are cleared to transparent first, so only the tab matching type keeps the
    // highlight drawable.
    rl_seven.setBackgroundColor(Color.parseColor("#00000000"))
    rl_year.setBackgroundColor(Color.parseColor("#00000000"))
    rl_total.setBackgroundColor(Color.parseColor("#00000000"))
    // Any value other than 0 or 1 highlights the total tab.
    when(type){
      0 ->  rl_seven.setBackgroundResource(R.drawable.base_circle_d2ad78_fill)
      1 -> rl_year.setBackgroundResource(R.drawable.base_circle_d2ad78_fill)
      else -> rl_total.setBackgroundResource(R.drawable.base_circle_d2ad78_fill)

    }
    // Every tab change fires a new request.
    loadRank()
  }

  fun initRecyclerView() {
    recyclerRank.layoutManager = LinearLayoutManager(contexts)
    mAdapter = UserRankAdapter(recyclerRank)
    recyclerRank.adapter = mAdapter
    mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
      when (view.id) {
        // List rows are the objects built in loadRank's else branch, which stores id as text.
        // getInt converts that text back to a number.
        R.id.iv_rank_head -> jumpUserHome(mAdapter!!.data[position].getInt("id"))
      }
    }
  }
  /**
   * 获取个人积分信息
   */
  private fun loadRank() {
    // The loading indicator is hidden in onRequestFinish.
    super.showLoadings("")
    val params = HttpParams()
    params.put("type", type)
    onGetRequestAction(HttpUrls.USER_RANK_URL, params, object : IRequestCallback {
      override fun onRequestFinish() {
        hideLoadings()
      }
      override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
        // This code assumes resObj is non-null, and getString throws if a key is missing from
        // data.
        val data = resObj!!.getJSONObject("data")
        val avatar = data.getString("avatar")
        val rankNum = data.getString("rankNum")
        val score = data.getString("score")
        // An empty avatar shows the default_head1 placeholder, while podium entries fall back to
        // info_head.
        if (avatar == "") {
          tv_user_head.setImageResource(R.drawable.default_head1)
        } else {
          ImageUtil.getInstance().loadImage(activity, tv_user_head, avatar)
        }
        tv_user_rank.text = rankNum
        tv_user_score.text = score
        // All podium blocks are hidden before parsing, so only positions present in this response
        // reappear. INVISIBLE keeps their layout space.
        ll_two.visibility = View.INVISIBLE
        ll_one.visibility = View.INVISIBLE
        ll_three.visibility = View.INVISIBLE
        val rankingList = data.getJSONArray("rankingList")
        var list = ArrayList<JSONObject>()
        val len: Int = rankingList.length()
        if (len > 0) {
          for (i in 0 until len) {
            val dataObj = rankingList.getJSONObject(i)
            // For example, a 5-entry ranking fills the podium from indices 0 to 2 and puts indices
            // 3 and 4 into the list. A 2-entry ranking shows only the first two podium blocks and
            // leaves the list empty.
            when (i) {
              0 -> {
                uid1 = dataObj.optInt("id", 0)
                ll_one.visibility = View.VISIBLE
                if (dataObj.getString("avatar") != "") {
                  ImageUtil.getInstance().loadImage(activity,iv_head1,dataObj.getString("avatar"))
                }else{
                  iv_head1.setImageResource(R.drawable.info_head)
                }
                tv_nickName1.setText(dataObj.getString("nickName"))
                tv_score1.setText(dataObj.getString("score"))
              }
              1 -> {
                uid2 = dataObj.optInt("id", 0)
                ll_two.visibility = View.VISIBLE
                if (dataObj.getString("avatar") != "") {
                  ImageUtil.getInstance().loadImage(activity,iv_head2,dataObj.getString("avatar"))
                }else{
                  iv_head2.setImageResource(R.drawable.info_head)
                }
                tv_nickName2.setText(dataObj.getString("nickName"))
                tv_score2.setText(dataObj.getString("score"))
              }
              2 -> {
                uid3 = dataObj.optInt("id", 0)
                ll_three.visibility = View.VISIBLE

                if (dataObj.getString("avatar") != "") {
                  ImageUtil.getInstance().loadImage(activity,iv_head3,dataObj.getString("avatar"))
                }else{
                  iv_head3.setImageResource(R.drawable.info_head)
                }
                tv_nickName3.setText(dataObj.getString("nickName"))
                tv_score3.setText(dataObj.getString("score"))
              }
              else -> {
                // The entry is copied under the keys the list adapter reads: avatar becomes
                // headIcon and rankNum becomes rank.
                val obj = JSONObject()
                obj.put("nickName", dataObj.getString("nickName"))
                obj.put("headIcon", dataObj.getString("avatar"))
                obj.put("rank", dataObj.getString("rankNum"))
                obj.put("score", dataObj.getString("score"))
                // Entries whose id reads as the text null are left out of the list.
                if (dataObj.getString("id") != "null") {
                  obj.put("id", dataObj.getString("id"))
                  list.add(obj)
                }
              }
            }
          }
        }
        mAdapter!!.setData(list!!)
        // The list section is shown only when there are entries beyond the podium.
        if (rankingList.length() <= 3) {
          ll_rank_list.visibility = View.GONE
        } else {
          ll_rank_list.visibility = View.VISIBLE
        }
        // A rankNum of "0" hides the bottom bar showing the user's own rank.
        if (rankNum == "0") {
          ll_bottom.visibility = View.GONE
        } else {
          ll_bottom.visibility = View.VISIBLE
        }
        // The view scrolls back to the top so that a new ranking starts from the podium.
        scroll.smoothScrollTo(0,0)
      }

      override fun onRequestError(resObj: JSONObject?) {

      }
    })
  }
  }
