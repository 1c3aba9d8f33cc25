/*
 * Shows the user's followed temples as a paged, searchable list and opens a temple's detail screen
 * on tap. Each trigger sets pageNum, usually back to 1, and keyWord, then calls loadInfoAction.
 * The triggers are resume, the refresh icon, pull-to-refresh, load-more, typing in the search box
 * and Enter. loadInfoAction sends the page and keyword with a page size of 20. Its callback passes
 * the response's data object to setInfo only if pageNum and keyWord are unchanged since the
 * request was sent. setInfo flattens the records into display objects and either replaces the
 * adapter's data on page 1 or appends to it.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.FollowTempleAdapter
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import org.json.JSONObject

class FollowTempleAct: ProAct() {

    /**
     * Created in initRecyclerView from initView; the !! uses in the callbacks and setInfo rely on
     * that having run first.
     */
    var mAdapter: FollowTempleAdapter? = null
    var type = 0
    var keyWord = ""//搜索词
    /**
     * Page to request next; 1 means the list is replaced and higher values append. Load-more
     * raises it before requesting, and loadInfoAction lowers it again if that request is not
     * applied.
     */
    var pageNum = 1//页码
    /**
     * Rebuilt from scratch by each setInfo call, so it holds only the latest page, not everything
     * the adapter shows.
     */
    var list = ArrayList<JSONObject>()//列表
    var keyWordUser = ""

    override fun getLayoutId(): Int {
        return R.layout.act_follow
    }

    override fun initView() {
        setTitle("结缘寺院")
        initRefreshLayout()
        initRecyclerView()
        setLineVisible(View.GONE)
        findViewById<LinearLayout>(R.id.ll_title).visibility = View.GONE
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // The first page is fetched fresh whenever the screen comes back to the front, not only on
        // first open, since initData loads nothing.
        pageNum = 1
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
        //搜索
        findViewById<NoEmojiEditText>(R.id.et_search).setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter delivers both a down and an up event; acting only on ACTION_UP runs one
                // search per press. Returning false leaves the event unconsumed, so the edit text
                // still handles it.
                when (event.action) {
                    KeyEvent.ACTION_UP -> run {
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        pageNum = 1
                        keyWord = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                        loadInfoAction()
                    }
                }
            }
            false
        })

        findViewById<NoEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text is cleaned only when the whole text is exactly one of these punctuation
                // characters. Text that merely contains one, such as "a+", is left as is.
                if (s.toString() == "'" || s.toString() == "\u2019" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*" || s.toString() == "/" || s.toString() == "·" || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%" || s.toString() == "^" || s.toString() == "&" || s.toString() == "(" || s.toString() == ")" || s.toString() == "_" || s.toString() == "=" || s.toString() == "$" || s.toString() == "《" || s.toString() == "<" || s.toString() == "》" || s.toString() == "，" || s.toString() == ">" || s.toString() == "," || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "[" || s.toString() == "]" || s.toString() == "{" || s.toString() == "}" || s.toString() == "。") {
                    // setText calls this watcher again with the emptied text, and that nested call
                    // loads before this one continues to the lines below.
                    findViewById<NoEmojiEditText>(R.id.et_search).setText(findViewById<NoEmojiEditText>(R.id.et_search).text.toString().replace(s.toString(), ""))
                }
                // Each edit restarts the search at page 1 with the current text, so results follow
                // typing without Enter.
                pageNum = 1
                keyWord = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                loadInfoAction()
            }
        })
    }

    /**
     * SmartRefreshLayout配置
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        //刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        //加载更多
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is raised before the request. If that request is not applied,
            // onRequestFinish steps it back down.
            pageNum = pageNum + 1
            loadInfoAction()
        }
    }

    /**
     * recyclerview初始化
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        mAdapter = FollowTempleAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val model = mAdapter!!.data[position]

            // Both the whole row and the go button open the detail screen with type 1. The id was
            // stored as a string in setInfo, and JSONObject.getInt parses a numeric string back to
            // an int.
            if (view.id == R.id.linear_all||view.id==R.id.tv_go) {
                val bundle = Bundle()
                bundle.putInt("id",model.getInt("id"))
                bundle.putInt("type",1)
                onIntent(TempleDetailAct::class.java, bundle)
            }

        }
    }

    /**
     * 加载服务器返回的信息
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        // These snapshot the page and keyword this request was made for. The callback compares
        // them with the live fields to drop replies overtaken by a newer request, e.g. a reply for
        // "寺" arriving after the box already reads "寺院".
        val reqPage = pageNum
        val reqKey = keyWord
        params.put("keyword", keyWord)//搜索词
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)

        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_FOLLOW_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Stops whichever of the two spinners started this request, whatever the code.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A non-200 code or a stale reply leaves loaded false, so onRequestFinish decides
                // whether to roll back pageNum.
                if (code == 200 && reqPage == pageNum && reqKey == keyWord) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
                // If onRequestFinish also runs after an applied success, loaded skips this block.
                if (!loaded) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // Only a still-current load-more is rolled back, so the next pull asks for the
                    // same page again. For example, a failed request for page 3 sets pageNum back
                    // to 2 and the next load-more retries 3. Page 1 is never lowered, and stale
                    // requests leave the newer page count alone.
                    if (reqPage == pageNum && reqKey == keyWord && pageNum > 1) {
                        pageNum = pageNum - 1
                    }
                }
            }
        })
    }

    /**
     * 列表展示
     * @param data JSONObject
     */
    fun setInfo(data: JSONObject) {
        // Clears any earlier no-more-data state so a new search or refresh can page again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()

        val jsonArray = data.getJSONArray("records")
        // A page shorter than the requested size of 20 is taken as the last one: 20 records keep
        // load-more on, while 7 turn it off.
        if (jsonArray.length() < 20) {
            //查找到底
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList()
        val count = jsonArray.length()
        if (count > 0) {
            var i = 0
            do {
                val itemObj = JSONObject()
                itemObj.put("id", jsonArray.optJSONObject(i).optString("id"))//id
                itemObj.put("title", jsonArray.optJSONObject(i).optString("templeName"))//寺院名称
                // A missing province or city becomes an empty string via optString, so the address
                // can start or end with the bare dash.
                itemObj.put("address", jsonArray.optJSONObject(i).optString("province") + "-" + jsonArray.optJSONObject(i).optString("city"))//地址
                itemObj.put("logoImg", jsonArray.optJSONObject(i).optString("logoImg"))//图片
                itemObj.put("idNum", jsonArray.optJSONObject(i).optString("templeNo"))//编号
                list.add(itemObj)
                i += 1
            } while (i < count)
        }
        // Page 1 replaces the adapter data and chooses between the list and the empty message.
        // Later pages only append, so an empty later page changes nothing visible.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_no_data).text = "暂无关注寺院"
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

}
