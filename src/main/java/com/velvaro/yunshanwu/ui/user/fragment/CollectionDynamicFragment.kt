/*
 * Shows a paged list fetched from TEMPLE_DYNAMIC_URL1 with type 2, inside a CollectionFragment
 * that may itself sit in a UserFragment. initView sets up the list and loads page 1, and
 * refreshTop and loadMore reset or advance pageNum before reloading. loadInfoAction requests pages
 * of 10. On code 200, setInfo turns the records into row objects and replaces or appends the
 * adapter data. The refresh layouts belong to the parent fragments, so both the success and the
 * failure paths close them on whichever parent CollectionFragment.status selects.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.FollowTempleDynamicAdapter
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import kotlinx.android.synthetic.main.fragment_order.*
import org.json.JSONObject

class CollectionDynamicFragment : ProFragment() {

  var recommendAdapter: FollowTempleDynamicAdapter? = null

  /**
   * Page index starting at 1: page 1 replaces the adapter data and any later page appends to it.
   */
  var pageNum: Int = 1

  val list = ArrayList<JSONObject>()

  override fun getLayoutId() = R.layout.fragment_order

  override fun initView() {
    initRefreshLayout()
    initRecyclerView()
    pageNum = 1
    loadInfoAction()
  }

  override fun initData() {
  }

  override fun initListener() {
    (activity as ProAct).iv_refresh_view.setOnClickListener {
      loadInfoAction()
    }
  }

  override fun processLogic(savedInstanceState: Bundle?) {
  }

  fun refreshTop() {
    pageNum = 1
    loadInfoAction()
  }

  fun loadMore(){
    // If this request fails, onRequestFinish steps pageNum back, so 3 returns to 2 and the next
    // loadMore asks for page 3 again.
    pageNum++
    loadInfoAction()
  }

  private fun initRefreshLayout() {
  }

  fun initRecyclerView() {
    recyclerView.layoutManager = LinearLayoutManager(context)
    recommendAdapter = FollowTempleDynamicAdapter(recyclerView)
    recyclerView.adapter = recommendAdapter
    recommendAdapter!!.setOnItemChildClickListener { _, view, position ->
      val jsonObject = recommendAdapter!!.data[position] as JSONObject
      // Only taps on itemLayout1 open the detail screen, which gets the record id and isMai set to
      // 1.
      if (view.id == R.id.itemLayout1) {
        val bundle = Bundle()
        bundle.putInt("id", jsonObject.getInt("id"))
        bundle.putInt("isMai", 1)
        onIntent(DynamicDetailAct::class.java, bundle)
      }
    }
  }

  private fun loadInfoAction() {
    val params = HttpParams()
    params.put("pageNum", pageNum)
    params.put("pageSize", 10)
    params.put("type",2)
    // ProAct reports network errors and codes 201/500 only through onRequestFinish.
    var loaded = false
    onGetRequestAction(HttpUrls.TEMPLE_DYNAMIC_URL1, params, object : IRequestCallback {
      override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
        val code = resObj!!.optInt("code")
        when (code) {
          200 -> {
            // loaded is set only here, so onRequestFinish treats every other outcome as a failure.
            loaded = true
            refreshLayout.finishRefresh()
            val data = resObj.optJSONObject("data")
            setInfo(data!!)
          }
          else -> {
            // Only this fragment's own layout is closed here, and the parent layouts are closed in
            // onRequestFinish because loaded stays false.
            refreshLayout.finishRefresh()
          }
        }
      }

      override fun onRequestError(resObj: JSONObject?) {
      }

      override fun onRequestFinish() {
        if (!loaded) {
          if (pageNum > 1) pageNum--
          refreshLayout.finishRefresh()
          // status 1 selects CollectionFragment's refresh layout, and any other value selects the
          // enclosing UserFragment's.
          if ((parentFragment as CollectionFragment).status == 1) {
            (parentFragment as CollectionFragment).refreshLayout.finishRefresh()
            (parentFragment as CollectionFragment).refreshLayout.finishLoadMore()
          } else {
            ((parentFragment as CollectionFragment).parentFragment as UserFragment).refreshLayout.finishRefresh()
            ((parentFragment as CollectionFragment).parentFragment as UserFragment).refreshLayout.finishLoadMore()
          }
        }
      }

    })
  }

  fun setInfo(data: JSONObject) {
    val listData = data.getJSONArray("records")
    if ((parentFragment as CollectionFragment).status == 1) {
      (parentFragment as CollectionFragment).refreshLayout.finishRefresh()
      // Fewer records than the page size of 10 marks the last page: 7 records end loading with no
      // more data, while 10 leave load-more open.
      if(listData.length()<10){
        (parentFragment as CollectionFragment).refreshLayout.finishLoadMoreWithNoMoreData()
      }else{
        (parentFragment as CollectionFragment).refreshLayout.finishLoadMore()
      }
    } else {
      ((parentFragment as CollectionFragment).parentFragment as UserFragment).refreshLayout.finishRefresh()
      if(listData.length()<10){
        ((parentFragment as CollectionFragment).parentFragment as UserFragment).refreshLayout.finishLoadMoreWithNoMoreData()
      }else{
        ((parentFragment as CollectionFragment).parentFragment as UserFragment).refreshLayout.finishLoadMore()
      }
    }
    // This local list shadows the field of the same name. Each row copies selected keys and
    // renames some: templeLogoImg becomes head_icon, readNumLabel becomes readNum, and createDt
    // gets a label prefix. getInt and getString throw if a key is missing.
    val list = arrayListOf<JSONObject>()
    for (i in 0 until listData.length()) {
      val jsonObject = JSONObject()
      jsonObject.put("id", listData.getJSONObject(i).getInt("id"))
      jsonObject.put("logoImg", listData.getJSONObject(i).getString("logoImg"))
      jsonObject.put("templeName", listData.getJSONObject(i).getString("templeName"))
      jsonObject.put("title", listData.getJSONObject(i).getString("title"))
      jsonObject.put("createDt", "发布时间："+listData.getJSONObject(i).getString("createDt"))
      jsonObject.put("head_icon", listData.getJSONObject(i).getString("templeLogoImg"))
      jsonObject.put("templeId", listData.getJSONObject(i).getInt("templeId"))
      jsonObject.put("readNum", listData.getJSONObject(i).getString("readNumLabel"))
      jsonObject.put("templeId", listData.getJSONObject(i).getInt("templeId"))
      jsonObject.put("isHot", listData.getJSONObject(i).getInt("isHot"))
      list.add(jsonObject)
    }
    // Only page 1 toggles the empty view, so an empty later page appends nothing and leaves the
    // visible list as it is.
    if (pageNum == 1) {
      recommendAdapter!!.setData(list)
      if (list.size == 0) {
        base_empty_layout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
      } else {
        base_empty_layout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
      }
    } else {
      recommendAdapter!!.addMoreData(list)
    }

  }

}
