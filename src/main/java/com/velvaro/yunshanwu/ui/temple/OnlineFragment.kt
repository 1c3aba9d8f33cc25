/*
 * Shows a paged list of online rituals for one temple and ritual type, with an optional ad banner
 * above the list. newInstance stores templeId, ritualTypeId and the ad JSON in the arguments, and
 * initView reads them, sets up the refresh layout and list, and fills the banner. onResume and
 * pull-to-refresh reset pageNum to 1, load-more raises it, and the host's refresh button keeps it
 * as is; each then calls loadInfoAction. On a code 200 reply, setInfo maps each record to a
 * smaller JSONObject and either replaces or appends the adapter data, depending on pageNum.
 */
package com.velvaro.yunshanwu.ui.temple

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.adapter.OnlineAdapter
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

/**
 * 在线法事
 */
class OnlineFragment : ProFragment() {
    var templeId = 0
    var ritualTypeId = 0
    /**
     * The four link fields come from the ad JSON in initView and are only read when the banner
     * image is tapped.
     */
    var linkType: String = ""
    var linkId: String = ""
    var linkUrl: String = ""
    var linkWay: String = ""
    var mAdapter: OnlineAdapter? = null
    /**
     * The 1-based page that the next request sends; loadInfoAction steps it back if that request
     * does not succeed.
     */
    var pageNum = 1
    var list = java.util.ArrayList<JSONObject>()
    /**
     * Raw ad JSON from the arguments; the text "null" means there is no ad.
     */
    var ad = ""

    override fun getLayoutId(): Int =
        R.layout.fragment_order

    override fun initView() {
        if (arguments != null) {
            templeId = requireArguments().getInt("templeId")
            ritualTypeId = requireArguments().getInt("ritualTypeId")
            // When "ad" is missing, getString returns null and toString() turns it into "null",
            // which is the value checked below.
            ad = requireArguments().getString("ad").toString()
        }
        initRefreshLayout()
        initRecyclerView()
        if (ad != "null") {
            val obj = JSONObject(ad)
            requireView().findViewById<LinearLayout>(R.id.ll_recommend).visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(requireActivity(), requireView().findViewById(R.id.image_icon), obj.getString("adImgs"))
            linkType = obj.getString("linkType")
            linkId = obj.getString("linkId")
            linkUrl = obj.getString("linkUrl")
            linkWay = obj.getString("linkWay")
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_recommend).visibility = View.GONE
        }
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }

        requireView().findViewById<BGAImageView>(R.id.image_icon).setOnClickListener {
            // Builds an ImgResp from the stored ad link fields with an empty name and hands it to
            // onIntentBanner.
            val resp = ImgResp()
            resp.linkWay = linkWay
            resp.linkUrl = linkUrl
            resp.type = linkType
            resp.img_id = linkId
            resp.name = ""
            onIntentBanner(resp)
        }

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Each resume requests the first page again.
        pageNum = 1
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Refresh goes back to page 1 and load-more moves on one page; both share loadInfoAction,
        // so pageNum must be set before the call.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { refreshLayout: RefreshLayout ->
                pageNum = 1
                loadInfoAction()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener { refreshLayout: RefreshLayout ->
                pageNum += 1
                loadInfoAction()
            }
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        mAdapter = OnlineAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        // Only taps on R.id.linear_all react; the stored id is a string, but org.json getInt
        // parses numeric strings, so "42" becomes 42.
        mAdapter!!.setOnItemChildClickListener { parent: ViewGroup, view: View, position: Int ->
            val obj = mAdapter!!.data[position]
            when (view.id) {
                R.id.linear_all -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putInt("type", 0)
                    onIntent(RitualDetailAct::class.java, bundle)
                }
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("ritualTypeId", ritualTypeId)
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        params.put("templeId", templeId)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.RITUAL_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                val code = jsonObject!!.optInt("code")
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                // Only code 200 updates the list. Any other outcome stops the refresh and load-more
                // animations and steps pageNum back in onRequestFinish.
                if (code == 200) {
                    loaded = true
                    val obj = jsonObject.optJSONObject("data")
                    setInfo(obj!!)
                }
            }

            override fun onRequestError(response: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    // Moves pageNum back so the next load-more asks for the same page again, e.g.
                    // a failed page 3 leaves pageNum at 2 and the next pull requests 3 again; page
                    // 1 never goes lower.
                    if (pageNum > 1) pageNum -= 1
                }
            }
        })
    }

    fun setInfo(data: JSONObject) {
        // Clears any earlier no-more-data state, because a refresh can follow a short last page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData() //恢复上拉状态
        val array = data.getJSONArray("records")
        // A page shorter than the pageSize of 10 is treated as the last, e.g. 7 records on page 2
        // stops further load-more events.
        if (array.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        // Holds only this reply's records, so on later pages the adapter receives just the new
        // rows to append.
        list = ArrayList()
        val size = array.length()
        if (size > 0) {
            var i = 0
            while (i < size) {
                val `object` = JSONObject()
                // Renames server fields to the keys the adapter rows read: ritualName becomes
                // title, payNum becomes num, tagNames becomes label.
                `object`.put("id", array.optJSONObject(i).optString("id"))
                `object`.put("title", array.optJSONObject(i).optString("ritualName"))
                `object`.put("logoImg", array.optJSONObject(i).optString("logoImg"))
                `object`.put("statusLabel", array.optJSONObject(i).optString("ritualStatusLabel"))
                `object`.put("num", array.optJSONObject(i).optString("payNum"))
                `object`.put("label", array.getJSONObject(i).getString("tagNames"))
                `object`.put("status", array.optJSONObject(i).getInt("ritualStatus"))
                list.add(`object`)
                i += 1
            }
        }
        // Page 1 replaces all adapter data and shows the empty layout when there are no records;
        // later pages only append, so an empty later page changes nothing that is visible.
        if (pageNum == 1) {
            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }



    companion object {
        @JvmStatic
        fun newInstance(templeId: Int, ritualTypeId: Int, ad: String): OnlineFragment {
            val fragment = OnlineFragment()
            val args = Bundle()
            args.putInt("templeId", templeId)
            args.putInt("ritualTypeId", ritualTypeId)
            args.putString("ad", ad)
            fragment.arguments = args
            return fragment
        }
    }
}
