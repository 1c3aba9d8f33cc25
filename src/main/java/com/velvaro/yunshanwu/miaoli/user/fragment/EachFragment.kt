/*
 * Shows a paged, searchable list of users fetched from the follow-user list endpoint, and lets the
 * user open a profile or start a one-to-one chat from any row. Resume, pull-to-refresh, the host
 * activity's refresh icon, the cancel button and every search-box edit all reset pageNum to 1
 * before calling loadUserAction, while load-more increments it first. loadUserAction sends the
 * shared keyword and pageNum with a page size of 20. On a 200 reply, setUser reshapes each record
 * into the row fields FansAdapter reads, then replaces the list for page 1 or appends for later
 * pages. A failed request steps pageNum back so the next load-more retries the same page.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.qcloud.tuicore.TUICore
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.FansAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import org.json.JSONArray
import org.json.JSONObject

class EachFragment : ProFragment() {
    var mAdapter: FansAdapter? = null
    var userIds: Int = 0
    /**
     * One-based page index sent with each request; setUser uses the value 1 to decide between
     * replacing and appending rows.
     */
    var pageNum = 1
    /**
     * Search text sent with every request; it is empty until the user types and after cancel.
     */
    var keyword: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_each
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadUserAction()
        }

        view?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            keyword = ""
            // Clearing the field also fires the text watcher below, which hides the cancel button
            // and starts its own page-1 load.
            view?.findViewById<EditText>(R.id.et_search)?.setText("")
            pageNum = 1
            loadUserAction()
        }
        view?.findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // An empty box hides the cancel button and any text shows it, so the button is
                // visible only while a keyword is set.
                if(s.toString()==""){
                    view?.findViewById<TextView>(R.id.tv_cancel)?.visibility=View.GONE

                }else{
                    view?.findViewById<TextView>(R.id.tv_cancel)?.visibility=View.VISIBLE
                }
                // Each edit, including the one made by setText in the cancel handler, reloads from
                // page 1 with the current text.
                keyword = s.toString()
                pageNum = 1
                loadUserAction()
            }

        })
    }

    override fun initData() {
    }

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_tips)?.visibility=View.GONE
        // The search bar is shown, but cancel stays hidden until text is entered.
        view?.findViewById<LinearLayout>(R.id.ll_search)?.visibility=View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_cancel)?.visibility=View.GONE
        view?.findViewById<EditText>(R.id.et_search)?.hint ="搜索好友"
        this.initRefreshLayout()
        this.initAdapter()
    }

    override fun onResume() {
        super.onResume()
        this.pageNum = 1
        this.loadUserAction()
    }

    /**
     * 初始化刷新容器
     */
    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            this.pageNum = 1
            this.loadUserAction()
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // The page advances before the request; onRequestError undoes this if the request
            // fails.
            this.pageNum = this.pageNum + 1
            this.loadUserAction()
        }
    }

    private fun initAdapter() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this.getContexts())
        mAdapter = FansAdapter(view?.findViewById<RecyclerView>(R.id.recyclerView))
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator = DefaultItemAnimator()

        // Rows map to adapter data built in setUser: tapping ll_root opens that user's home page,
        // and tapping iv_operate opens a chat.
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val `object` = mAdapter!!.data[i] as JSONObject
            if (view.id == R.id.ll_root) {
                Apps.setUid(`object`.getInt("id"))
                val intent = Intent(this.getActivity(), UserHomeAct::class.java)
                intent.putExtra("uid", `object`.getInt("id"))
                startActivity(intent)
            } else if (view.id == R.id.iv_operate) {
                userIds = `object`.getInt("id")

                // 打开与该用户的单聊页面
                val param = Bundle()
                param.putInt("chatType", 1)

                // The chat is addressed by the row's phone value, not its numeric id.
                param.putString("chatId", `object`.getString("phone"))
                param.putString("chatName",  `object`.getString("nickName"))
                param.putBoolean("isTopChat", false)
                param.putString("faceUrl", "")
                // TUICore opens the screen registered under this name and passes it the bundle.
                TUICore.startActivity("TUIC2CChatActivity", param)
            }
        }
    }

    private fun loadUserAction() {
        val params = HttpParams()
        params.put("keyword", keyword, *booleanArrayOf())
        params.put("pageNum", pageNum, *booleanArrayOf())
        params.put("pageSize", 20, *booleanArrayOf())
        params.put("type", 2, *booleanArrayOf())

        this.onGetRequestAction(HttpUrls.FOLLOW_USER_LIST_URL , params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The `!!` throws if the callback delivers a null object.
                val code = resObj!!.optInt("code")
                // Both spinners are stopped whatever the code is, and a non-200 reply leaves the
                // list as it was.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                if (code == 200) {
                    val dataObj = resObj.optJSONObject("data")
                    this@EachFragment.setUser(dataObj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                // Example: a load-more from page 2 to 3 fails, so pageNum returns to 2 and the
                // next load-more asks for 3 again. A failure on page 1 leaves it at 1.
                if (pageNum > 1) pageNum -= 1
            }

            override fun onRequestFinish() {}
        })
    }

    fun setUser(data: JSONObject) {
        val dataArr: JSONArray = data.getJSONArray("records")
        // The earlier no-more flag is cleared first, then a short page sets it again. With 7 rows
        // load-more is disabled; with exactly 20 it stays enabled, and the next request's empty
        // page disables it.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.resetNoMoreData()
        if (dataArr.length() < 20) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

        val dataList: MutableList<JSONObject> = ArrayList()
        val len = dataArr.length()
        if (len > 0) {
            for (i in 0 until len) {
                val `object` = JSONObject()
                // Server names are renamed to the adapter's keys (userId to id, identity to type,
                // isMutual to isFollow), and status is fixed at 1. A missing key makes getInt or
                // getString throw, which drops the whole page.
                `object`.put("id", dataArr.getJSONObject(i).getInt("userId"))
                `object`.put("headIcon", dataArr.getJSONObject(i).getString("avatar"))
                `object`.put("phone", dataArr.getJSONObject(i).getString("phone"))
                `object`.put("nickName", dataArr.getJSONObject(i).getString("nickName"))
                `object`.put("type", dataArr.getJSONObject(i).getInt("identity"))
                `object`.put("xunzhang", dataArr.getJSONObject(i).getString("levelLogoImg"))
                `object`.put("status", 1)
                `object`.put("isFollow", dataArr.getJSONObject(i).getInt("isMutual"))
                dataList.add(`object`)
            }
        }
        // Page 1 replaces the adapter data, so refresh and search never mix with older results.
        // Later pages append, so an empty later page changes nothing.
        if (pageNum == 1) {
            mAdapter!!.setData(dataList)
            if (dataList.size == 0) {
                // An empty first page hides the list and shows the shared empty layout with its
                // text and image.
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility=View.GONE
                view?.findViewById<LinearLayout>(R.id.base_empty_layout)?.visibility=View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_no_data)?.text="没有找到相关用户~"
                view?.findViewById<ImageView>(R.id.base_empty_img)?.setImageResource(R.drawable.no_data_new)
            }else{
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility=View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.base_empty_layout)?.visibility=View.GONE
            }
        } else {
            mAdapter!!.addMoreData(dataList)
        }
    }
}
