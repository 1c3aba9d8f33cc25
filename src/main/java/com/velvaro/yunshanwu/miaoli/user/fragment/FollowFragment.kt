/*
 * Shows the users the current account follows, with keyword search, pull-to-refresh, paged
 * load-more and unfollow by confirm dialog. Each trigger (resume, refresh, search text, cancel,
 * load more) sets pageNum and calls loadUserAction, whose response goes through setUser. setUser
 * maps each record into the row shape FansAdapter reads, then replaces the list on page 1 or
 * appends to it otherwise. Unfollow stores the row's user id in userIds before the dialog opens,
 * and setFollow reads it on confirm. A reading session is opened by startPageNum, which stores the
 * server id in pageID, and closed by stopPageNum, which sends that id and clears it.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.content.Intent
import android.graphics.Color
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
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.FollowAct
import com.velvaro.yunshanwu.miaoli.user.adapter.FansAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import org.json.JSONObject

class FollowFragment:ProFragment() {

    /**
     * Created in initView through initAdapter, so the later non-null assertions depend on initView
     * having run first.
     */
    var mAdapter: FansAdapter? = null

    /**
     * Follow count from the last list response; setFollow decrements it so the header stays in
     * step without a reload.
     */
    var total = 0


    /**
     * Id of the row whose unfollow button was tapped; setFollow sends it once the dialog is
     * confirmed.
     */
    var userIds = 0
    var keyword = ""

    /**
     * Page number starting at 1: page 1 replaces the list and higher pages append to it. A failed
     * request steps it back.
     */
    var pageNum = 1

    /**
     * Sent unchanged as pageNo when a reading session begins.
     */
    var pageNo = "0605"
    /**
     * Empty means no session is open. It is filled from the begin response and emptied by
     * stopPageNum.
     */
    var pageID = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_each
    }

    /**
     * Shows the count header and search bar, and keeps the cancel button hidden until text is
     * typed.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_search).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE

        initRefreshLayout()
        initAdapter()
    }

    override fun initData() {
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            // Reloads from the first page, so the result replaces the list.
            pageNum = 1
            loadUserAction()
        }

        // Clearing the field also fires afterTextChanged below, which hides this button again.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            keyword = ""
            requireView().findViewById<EditText>(R.id.et_search).setText("")
            pageNum = 1
            loadUserAction()
        }

        requireView().findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Runs on every change, keystrokes included, and starts a fresh page-1 search with
                // the whole current text. An empty field sends an empty keyword.
                override fun afterTextChanged(s: Editable?) {
                    if (s.toString() != "") {
                        requireView().findViewById<TextView>(R.id.tv_cancel).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                    }
                    keyword = s.toString()
                    pageNum = 1
                    loadUserAction()
                }
            })
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Reloads page 1 each time the fragment resumes, for example after returning from UserHomeAct.
     * The session only starts when FollowAct's mCurrentIndex is 1.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        loadUserAction()
        //开始阅读时段
        if ((activity as FollowAct).mCurrentIndex == 1) {
            // FollowAct calls onResume/onStop by hand on tab switches, so the session begins
            // here. A session still open (same tab tapped again) is ended first.
            stopPageNum()
            startPageNum()
        }
    }

    /**
     * Does nothing to the session if pageID is already empty.
     */
    override fun onStop() {
        super.onStop()
        //结束阅读时段
        stopPageNum()
    }

    /**
     * Load-more raises pageNum before requesting. If the request fails, onRequestError lowers it
     * again, so the next attempt asks for the same page.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadUserAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageNum++
            loadUserAction()
        }
    }

    /**
     * Child clicks are told apart by view id. ll_root opens the user's home page, and iv_operate
     * asks for confirmation before unfollowing that row.
     */
    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(contexts)
        mAdapter = FansAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
            DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            val `object` = mAdapter!!.data[i]
            if (view.id == R.id.ll_root){
                // The id is stored through Apps.setUid and also passed as the "uid" extra.
                Apps.setUid(`object` !!.getInt("id"))
                val intent = Intent(requireActivity(), UserHomeAct::class.java)
                intent.putExtra("uid", `object`.getInt("id"))
                startActivity(intent)
            }else if (view.id == R.id.iv_operate) {
                userIds = `object` !!.getInt("id")
                    // The dialog's texts and colours are set after show(), on the instance already
                    // displayed.
                    val cancelAcDialog = TipsDialog(contexts,
                        TipsDialog.OnClick { view1 ->
                            if (view1!!.id == R.id.tv_confirm) {
                            setFollow(i)
                        }
                    })
                    cancelAcDialog.show()
                cancelAcDialog.setTipsTitle("")
                cancelAcDialog.setTips("确认不再关注？")
                cancelAcDialog.setConfirmText("确定", Color.parseColor("#D12820"))
                cancelAcDialog.setCancelText("取消", Color.parseColor("#000000"))
            }
        }
    }

    /**
     * Posts the stored userIds and, on code 200, removes the row at the index captured at click
     * time and lowers the header count by one. Any other code or an error leaves the list
     * unchanged.
     */
    internal fun setFollow(position: Int) {
        val param: MutableMap<String, Any> = HashMap()
        param["userId"] = userIds
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, param, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        mAdapter!!.removeItem(position)
                        mAdapter!!.notifyItemChanged(position)
                        total--
                        requireView().findViewById<TextView>(R.id.tv_tips).text = "我的关注（" + total + "）"
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
        })
    }

    /**
     * 用户列表
     */
    private fun loadUserAction() {
        // pageSize 20 must match the fewer-than-20 check in setUser, which decides when no more
        // pages remain.
        val params = HttpParams()
        params.put("keyword", keyword)
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        params.put("type", 0)
        onGetRequestAction(HttpUrls.FOLLOW_USER_LIST_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Both spinners are stopped before the code is checked, so a non-200 reply still
                // ends the refresh or load-more state.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    setUser(data!!)
                }
            }

            // Stops the spinners and undoes the page step. For example, if page 3 fails, pageNum
            // goes back to 2 and the next load-more asks for 3 again. Page 1 is never lowered.
            override fun onRequestError(resObj: JSONObject?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (pageNum > 1) {
                    pageNum--
                }
            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * getInt and getString throw if a field is missing, which ends this method before the list is
     * updated.
     */
    fun setUser(`object`: JSONObject) {
        total = `object`.getInt("total")
        requireView().findViewById<TextView>(R.id.tv_tips).text = "我的关注（" + total + "）"
        val array = `object`.getJSONArray("records")
        // The no-more flag is reset first so that a fresh search can page again. A page of 7
        // records then marks the end, while a full page of 20 keeps load-more on until a later
        // page comes back short.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        if (array.length() < 20) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        val objectList: MutableList<JSONObject?> = java.util.ArrayList()
        run {
            var i = 0
            val length = array.length()
            // Renames each record's fields to the keys the adapter reads: userId to id, avatar to
            // headIcon, identity to type, levelLogoImg to xunzhang and isMutual to isFollow.
            // status is always set to 2.
            while (i < length) {
                val obj = JSONObject()
                obj.put("id", array.getJSONObject(i).getInt("userId"))
                obj.put("headIcon", array.getJSONObject(i).getString("avatar"))
                obj.put("phone", array.getJSONObject(i).getString("phone"))
                obj.put("nickName", array.getJSONObject(i).getString("nickName"))
                obj.put("type", array.getJSONObject(i).getInt("identity"))
                obj.put("xunzhang", array.getJSONObject(i).getString("levelLogoImg"))
                obj.put("status", 2)
                obj.put("isFollow", array.getJSONObject(i).getInt("isMutual"))
                objectList.add(obj)
                i++
            }
        }
        // An empty page 1 hides the list and shows the empty layout. An empty later page appends
        // nothing and leaves the list visible.
        if (pageNum == 1) {
            mAdapter!!.setData(objectList)
            if (objectList.size == 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_data).text = "没有找到相关用户~"
                requireView().findViewById<ImageView>(R.id.base_empty_img).setImageResource(R.drawable.no_data_new)
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
            }
        } else {
            mAdapter!!.addMoreData(objectList)
        }
    }

    /**
     * 开始阅读时段埋点
     */
    private fun startPageNum(){
        // On code 200 the returned data string becomes pageID. A failed request leaves pageID
        // empty, so stopPageNum later sends nothing.
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }
            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }
    /**
     * 结束阅读时段埋点
     */
    private fun stopPageNum(){
        // pageID is cleared before the end request goes out, so repeated calls (onResume, then
        // onStop) send one end per session. The end response is ignored.
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })
        }
    }
}
