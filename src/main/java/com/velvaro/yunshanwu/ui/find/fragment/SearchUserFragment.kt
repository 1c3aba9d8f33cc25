/*
 * Shows users matching a keyword held by the host search activity, fetching pages of 10 from the
 * search list endpoint with searchType 6 into a pull-to-refresh list. The search button,
 * pull-to-refresh, the activity's refresh icon and initData all reset pageNum to 1 and then call
 * loadInfoAction, while load-more increments pageNum first. A successful response goes to setInfo,
 * which turns each record into a row object and either replaces the adapter data (page 1, with an
 * empty-state view) or appends to it. Tapping a row opens that user's home page, and tapping its
 * button posts a follow request that, on success, flips the row's follow state and fan count in
 * place. The code casts its activity to FindSearchListAct and ProAct, so it must be hosted by one.
 */
package com.velvaro.yunshanwu.ui.find.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.SearchUserAdapter
import com.velvaro.yunshanwu.ui.find.ui.FindSearchListAct
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import org.json.JSONArray
import org.json.JSONObject

class SearchUserFragment:ProFragment() {
    /**
     * Created in initRecyclerView and null before that, so initView must run before any load or
     * click reaches it.
     */
    var recommendAdapter: SearchUserAdapter? = null
    /**
     * Id of the user whose follow button was last tapped; the child click handler sets it just
     * before setFollow sends it.
     */
    var userIds = 0
    /**
     * One-based page currently requested; loadInfoAction's failure paths step it back so a failed
     * load-more can be retried.
     */
    var pageNum = 1
    /**
     * Replaced by a new list on each successful response, so it holds only the latest page, not
     * the whole list.
     */
    var list1 = ArrayList<JSONObject>()


    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
    }

    /**
     * Both the activity's refresh icon and its search text view are wired here, so a tap on either
     * restarts from page 1.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
        (activity as FindSearchListAct).findViewById<TextView>(R.id.tv_search).setOnClickListener { onSearchClick() }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    /**
     * The typed text must be copied into the activity's keywords before loadInfoAction runs,
     * because the request reads the keyword from there.
     */
    private fun onSearchClick() {
        (activity as FindSearchListAct).keywords = (activity as FindSearchListAct).findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
        (activity as FindSearchListAct).refresh(0)
        pageNum = 1
        loadInfoAction()
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()
    }
    private fun initRefreshLayout() {
        (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(true)
        (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableRefresh(true)
        (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                (activity as ProAct).time = System.currentTimeMillis().toString()
                pageNum = 1
                loadInfoAction()
            }
        })
        (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request; if the request fails, it is decremented again,
                // so a failure on page 3 leaves pageNum at 2.
                pageNum += 1
                loadInfoAction()
            }
        })
    }

    /**
     * 初始化推荐列表
     */
    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        (requireView().findViewById(R.id.recycler_recommend) as RecyclerView).layoutManager = layoutManager
        recommendAdapter = SearchUserAdapter(requireView().findViewById(R.id.recycler_recommend) as RecyclerView)
        (requireView().findViewById(R.id.recycler_recommend) as RecyclerView).adapter = recommendAdapter
        // Child clicks are split by view id: the row area opens the user's page, and the follow
        // button toggles following.
        recommendAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val obj = recommendAdapter!!.data[position] as JSONObject
            this.position = position
            when (view.id) {
                R.id.fl_message_attention -> {
                    this.position = position
                    val intent = Intent(activity, UserHomeAct::class.java)
                    intent.putExtra("uid", obj.getInt("id"))
                    startActivity(intent)
                }
                // The row's id is stored in userIds because setFollow takes only the position and
                // reads the id from the field.
                R.id.item_user_btn -> {
                    userIds = obj.getInt("id")
                    setFollow(position)
                }
                else -> {
                }
            }
        }
    }
    /**
     * Last tapped row, written by the child click handler; setFollow uses its own position
     * parameter instead.
     */
    var position = 0
    /**
     * 关注
     */
    private fun setFollow(position: Int) {
        val params: MutableMap<String,Any> = HashMap()
        params["userId"] = userIds
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Toggles from the row's current state: isInterest 1 with fansNum 5 becomes 0 with
                // 4, and isInterest 0 with 5 becomes 1 with 6. getInt parses the string values
                // that setInfo stored.
                if (resObj!!.optInt("code") == 200) {
                    var num: Int = (recommendAdapter!!.data[position] as JSONObject).getInt("fansNum")
                    if ((recommendAdapter!!.data[position] as JSONObject).getInt("isInterest") == 1) {
                        num--
                        (recommendAdapter!!.data[position] as JSONObject).put("isInterest", 0)
                    } else {
                        num++
                        (recommendAdapter!!.data[position] as JSONObject).put("isInterest", 1)
                    }
                    (recommendAdapter!!.data[position] as JSONObject).put("fansNum", num)
                    // Only the changed row is rebound; the rest of the list is left as is.
                    recommendAdapter!!.notifyItemChanged(position)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Always requests 10 per page; setInfo relies on that size to detect the last page.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("keyword", (activity as FindSearchListAct).keywords)
        params.put("searchType", 6)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.SEARCH_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj is force-unwrapped, so a null success body throws here.
                val code = resObj!!.optInt("code")
                (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data)
                } else {
                    (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
                    // Never goes below 1, so a failed first page still reloads page 1.
                    if (pageNum > 1) pageNum -= 1
                }
            }

            // A network error stops both spinners and rolls back the page just as a non-200 code
            // does.
            override fun onRequestError(resObj: JSONObject?) {
                (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
                (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
                if (pageNum > 1) pageNum -= 1
            }

            override fun onRequestFinish() {

            }

        })

    }



    /**
     * Expects data.userPage.records; getJSONObject and getJSONArray throw if either key is
     * missing.
     */
    fun setInfo(data: JSONObject) {
        list1 = ArrayList()
        (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).resetNoMoreData()
        val jsonArray: JSONArray =
            data.getJSONObject("userPage").getJSONArray("records")
        // A page with fewer than 10 records, e.g. 7, is taken as the last one, and load-more is
        // switched off.
        if (jsonArray.length() < 10) (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout)
            .finishLoadMoreWithNoMoreData()
        (requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
        for (i in 0 until jsonArray.length()) {
            val obj = JSONObject()
            // Marks the row for the signed-in user by comparing the record id with uid
            // converted to an int.
            if (jsonArray.getJSONObject(i).getInt("id") == uid.toInt()) {
                obj.put("isSelf", true)
            } else {
                obj.put("isSelf", false)
            }
            // The row keys differ from the server keys: avatar becomes headIcon and fanNum becomes
            // fansNum. setFollow reads fansNum and isInterest from these rows.
            obj.put("id", jsonArray.getJSONObject(i).getInt("id"))
            obj.put("nickName", jsonArray.getJSONObject(i).getString("nickName"))
            obj.put("headIcon", jsonArray.getJSONObject(i).getString("avatar"))
            // Both values are stored as strings here, and setFollow later writes them back as
            // ints.
            obj.put("isInterest", jsonArray.getJSONObject(i).getString("isInterest"))
            obj.put("fansNum", jsonArray.getJSONObject(i).getString("fanNum"))
            list1.add(obj)
        }
        // Page 1 replaces the adapter's data, and any later page is appended.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1)
            // The empty-state view appears only when the first page has no rows; an empty later
            // page leaves the list visible.
            if (list1.size == 0) {
                (requireView().findViewById(R.id.base_empty_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById(R.id.recycler_recommend) as RecyclerView).visibility = View.GONE
                (requireView().findViewById(R.id.base_empty_img) as ImageView).setImageResource(
                    R.drawable.no_search
                )
                (requireView().findViewById(R.id.tv_no_data) as TextView).setText("没有找到相关内容~")
            } else {
                (requireView().findViewById(R.id.base_empty_layout) as LinearLayout).visibility = View.GONE
                (requireView().findViewById(R.id.recycler_recommend) as RecyclerView).visibility = View.VISIBLE
            }
        } else {
            (activity as ProAct).time = System.currentTimeMillis().toString()
            // Appends the new rows after the existing ones, so the positions used by setFollow
            // stay valid for rows already shown.
            recommendAdapter!!.addMoreData(list1)
        }
    }
    }
