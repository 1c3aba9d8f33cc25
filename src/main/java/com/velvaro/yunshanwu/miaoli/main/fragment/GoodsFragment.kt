/*
 * Shows one sort tab's goods in a two-column staggered grid and pages through the home-goods
 * endpoint. The parent calls refreshTop or loadMore, which store the SmartRefreshLayout to finish
 * later, adjust pageNum and notInIds, then call loadInfo. Each response is mapped into adapter
 * items, and every returned id is appended to notInIds, which goes out with the next request. On
 * page 1 the adapter data is replaced, with a carousel banner item first on tab 0. Later pages are
 * appended, and failures roll pageNum back.
 */
package com.velvaro.yunshanwu.miaoli.main.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.HomeFragment
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.main.adapter.HomeGoodsAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONArray
import org.json.JSONObject

class GoodsFragment : ProFragment() {
    var sortId = 0
    var userIds: Int = 0
    var listGoods = arrayListOf<JSONObject>()
    var mAdapter: HomeGoodsAdapter? = null
    var refreshLayout: SmartRefreshLayout? = null
    var pageNum = 1
    var notInIds: String = ""

    /**
     * Only sortId is put into the arguments Bundle, which initView reads back with a non-null
     * assertion, so the fragment must be created this way.
     */
    fun newInstance(sortId: Int, carouseAdlList:String): GoodsFragment {
        val args = Bundle()
        args.putInt("sortId", sortId)
        val fragment = GoodsFragment()
        fragment.arguments = args
        return fragment
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.fragment_goods

    override fun initView() {
        sortId = arguments!!.getInt("sortId")
        initAdapter()
        loadInfo()
    }

    /**
     * Assumes the parent is a SortFragment whose view holds iv_top and scroll; tapping the icon
     * scrolls the parent's NestedScrollView back to the top.
     */
    override fun initListener() {
        (parentFragment as SortFragment).view?.findViewById<ImageView>(R.id.iv_top)!!
            .setOnClickListener {
                Log.e("eeee", "initListener: ${sortId}")
                (parentFragment as SortFragment).view?.findViewById<NestedScrollView>(R.id.scroll)!!.smoothScrollTo(0, 0)
            }

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    fun refreshTop(refreshLayout: SmartRefreshLayout) {
        this.refreshLayout = refreshLayout
        notInIds = ""
        pageNum = 1
        loadInfo()
    }

    fun loadMore(refreshLayout: SmartRefreshLayout) {
        this.refreshLayout = refreshLayout
        pageNum++
        loadInfo()
    }

    private fun initAdapter() {
        // Two columns laid out vertically, so items of different heights stack unevenly.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = layoutManager
        mAdapter = HomeGoodsAdapter(view!!.findViewById(R.id.recyclerView))
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter!!
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            if(view.id == R.id.ll_goods) {
                val bundle = Bundle()
                // The clicked item's "id" is passed to GoodsDetailAct under the key "id", after
                // the host activity's page number is set through the HomeFragment chain.
                bundle.putInt("id", (mAdapter!!.data[position] as JSONObject).getInt("id"))
                (((parentFragment as SortFragment).parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                onIntent(GoodsDetailAct::class.java, bundle)
            }
        }
    }

    private fun onLoadFailed() {
        // Undoes the increment from loadMore, so the next load-more asks for the same page again:
        // a failed request for page 3 leaves pageNum at 2. Page 1 is never lowered.
        if (pageNum > 1) pageNum--
        refreshLayout?.finishRefresh(false)
        refreshLayout?.finishLoadMore(false)
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("notInIds",notInIds)
        params.put("indexTypeId",sortId)
        // Tab 0 always requests page 1, so its later pages differ only through notInIds. After two
        // loads it might send pageNum 1 with notInIds "4,9,12".
        if (sortId == 0){
            params.put("pageNum",1)
        }else{
            params.put("pageNum",pageNum)
        }
        params.put("pageSize",10)

        onGetRequestAction(HttpUrls.HOME_GOODS_URL,params,object :
            IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200){

                    val data = resObj.getString("data")

                    val records: JSONArray = JSONObject(data).getJSONArray("records")
                    // Stays null until refreshTop or loadMore runs, so the first load from
                    // initView finishes no refresh indicator.
                    if (refreshLayout != null) {
                        refreshLayout!!.resetNoMoreData()
                        // A page shorter than pageSize 10 is taken as the last one: 7 records mark
                        // no more data.
                        if (records.length() < 10) {
                            refreshLayout!!.finishLoadMoreWithNoMoreData()
                        }
                        refreshLayout!!.finishRefresh()
                        refreshLayout!!.finishLoadMore()
                    }


                    // Holds only this response's items; page 1 hands it to the adapter as the
                    // whole list, and later pages append it.
                    listGoods = arrayListOf()

                    // Checks pageNum, not the value sent, so tab 0 shows the banner only while
                    // pageNum is 1, even though it always requests page 1.
                    if (pageNum==1){
                       val carouseAdlList = (((parentFragment as SortFragment).parentFragment as HomeFragment)).carouseAdlList
                        Log.e("eeee", "onRequestSuccess: ${(((parentFragment as SortFragment).parentFragment as HomeFragment)).carouseAdlList}", )

                        // carouseAdlList is parsed as a JSON array string here only to test
                        // whether it is empty; the banner item stores the raw string.
                        val carouseAdlArr: JSONArray = JSONArray(carouseAdlList)

                        // The default tab shows the carousel banner as its first item
                        if(sortId == 0 && carouseAdlArr.length() > 0)
                        {
                            val goodsBan = JSONObject()
                            goodsBan.put("Miaolibanner", ((parentFragment as SortFragment).parentFragment as HomeFragment).carouseAdlList)
                            listGoods.add(goodsBan)
                        }
                    }

                    val size = records.length()
                    if (size > 0) {
                        for (i in 0 until size) {
                            val jsonObject = JSONObject()
                            // Maps server fields to adapter keys, with goodsName becoming title;
                            // price and sellNum are kept as strings.
                            jsonObject.put("id",records.getJSONObject(i).getInt("id"))
                            jsonObject.put("title",records.getJSONObject(i).getString("goodsName"))
                            jsonObject.put("logoImg",records.getJSONObject(i).getString("logoImg"))
                            jsonObject.put("price",records.getJSONObject(i).getString("price"))
                            jsonObject.put("sellNum",records.getJSONObject(i).getString("sellNum"))
                            // Builds a comma-separated id list: "" becomes "12", then "12,15".
                            if (notInIds == ""){
                                notInIds += records.getJSONObject(i).getInt("id")
                            }else{
                                notInIds = notInIds + "," + records.getJSONObject(i).getInt("id")
                            }
                            listGoods.add(jsonObject)
                        }
                    }
                    if (pageNum == 1){
                        mAdapter!!.data = listGoods
                        // On tab 0 with a banner, the list is not empty even when no records came
                        // back, so the empty layout stays hidden.
                        if (listGoods.size == 0){
                            view?.findViewById<LinearLayout>(R.id.base_empty_layout)!!.visibility = View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.GONE
                        }else{
                            view?.findViewById<LinearLayout>(R.id.base_empty_layout)!!.visibility = View.GONE
                            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.VISIBLE
                        }
                    }else{
                        mAdapter!!.addMoreData(listGoods)
                    }
                } else {
                    // A response whose code is not 200 is handled the same way as a request error.
                    onLoadFailed()
                }
            }
            override fun onRequestFinish() {
            }
            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }
        })
    }

}
