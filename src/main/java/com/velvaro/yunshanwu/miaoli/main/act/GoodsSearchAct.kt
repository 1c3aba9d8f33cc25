/*
 * Runs a goods search screen: it loads hot keywords from the server into a list, keeps a local
 * search history in a flow layout, and opens GoodsListAct for the chosen keyword. The search
 * button, the Enter key, hot-list taps and history taps all go through Jump, which stores the
 * keyword with add before navigating. onResume reloads the history through query and rebuilds the
 * flow layout; history longer than two lines is collapsed, with initIvClose and initIvOpen
 * switching between the two views. onResume and onStop also open and close a server browse record,
 * and pageID links the two calls.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.db.OperationGoods
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.adapter.SearchHotAdapter
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_search_goods.*
import org.json.JSONObject

class GoodsSearchAct : ProAct() {
    var mAdapter: SearchHotAdapter? = null
    var keywords = ""
    /**
     * History keywords in the reverse of the order dataQuery returns them. add and clear read this
     * list, so it is only current after query has run.
     */
    var users = ArrayList<String>()
    /**
     * A shared buffer of label views passed to mZFlowLayout.setChildren; each rebuild clears it
     * first.
     */
    var mViewList: ArrayList<View> = ArrayList()

    //用户开始停留页面
    var pageNo: String = "0001"
    /**
     * An empty value means no browse record is open. startPageNum sets it on success, and
     * stopPageNum clears it before sending the end request.
     */
    var pageID = ""

    override fun getLayoutId(): Int = R.layout.act_search_goods

    override fun initData() {}

    override fun initView() {
        initRecyclerView()
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        iv_goods_back.setOnClickListener {
            finish()
        }

        tv_search.setOnClickListener {
            keywords = et_search.text.toString()
            // Only an exactly empty string is rejected; text made only of spaces still starts a
            // search.
            if (keywords == "") {
                showToast("请输入搜索内容")
                return@setOnClickListener
            }


            Jump(keywords)
        }


        image_delete.setOnClickListener {
            if (users.size > 0) {
                // The dialog opens only when there is history. Only the confirm button acts, by
                // calling clear.
                val dialog = TipsDialog(contexts, object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        when (view!!.id) {
                            R.id.tv_confirm -> {
                                clear()
                            }
                        }
                    }

                })
                dialog.show()
                dialog.setTipsTitle("温馨提示")
                dialog.setTips("是否清空历史记录？")
                dialog.setConfirmText("确定")
                dialog.setCancelText("取消")
            }
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The whole field content is compared, so this fires only when the field holds
                // exactly one of these symbols. For example, typing "#" into an empty field clears
                // it, but "a#" stays. Setting the text calls this watcher again with "", which
                // matches nothing, so it does not loop.
                if (s.toString() == "'" || s.toString() == "’" || s.toString() == "+"
                    || s.toString() == "-" || s.toString() == "*" || s.toString() == "/" || s.toString() == "·"
                    || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%"
                    || s.toString() == "^"
                    || s.toString() == "&" || s.toString() == "(" || s.toString() == ")" || s.toString() == "_"
                    || s.toString() == "="
                    || s.toString() == "$" || s.toString() == "<" || s.toString() == "》" || s.toString() == "《"
                    || s.toString() == "，"
                    || s.toString() == ">" || s.toString() == "," || s.toString() == "."
                    ||
                    s.toString() == ";" || s.toString() == ":" || s.toString() == "["
                    || s.toString() == "]" ||
                    s.toString() == "{" || s.toString() == "}" || s.toString() == "。"
                ) {

                    et_search.setText(
                        et_search.text.toString()
                            .replace(s.toString(), "")
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }


        })
        // Acts on ACTION_UP of Enter only. It returns false in every case, so the key event still
        // reaches the default handling.
        et_search.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent!!.action == KeyEvent.ACTION_UP) {
                //隐藏软键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus!! needs a focused view, which the edit text receiving this key
                // event provides.
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                keywords = et_search.text.toString()
                if (keywords == "") {
                    showToast("请输入搜索内容")
                    return@setOnKeyListener false
                }
                Jump(keywords)
                return@setOnKeyListener false
            }
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up keywords that Jump added before GoodsListAct opened.
        query()
        // Starts a browse record on resume unless one is still open. stopPageNum in onStop closes
        // it using the id returned here.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = SearchHotAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter!!.data[position] as String
            // Only a tap on the bga_reward child starts a search; other child clicks are
            // ignored.
            if (view.id == R.id.bga_reward) {
                keywords = item
                Jump(keywords)

            }
        }
    }

    private fun loadInfoAction() {
        val map = HttpParams()
        // Sent as a request parameter; the response is expected to carry data.hotKeywordList, an
        // array of objects with a keyword field.
        map.put("searchRecordType", 1)
        onGetRequestAction(HttpUrls.SEARCH_INDEX_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: JSONObject?) {
                val code = response!!.optInt("code")
                // Only code 200 replaces the adapter data; other codes and request errors leave
                // the list unchanged.
                if (code == 200) {
                    val data = response.optJSONObject("data")
                    val array = data!!.getJSONArray("hotKeywordList")
                    val list = ArrayList<String>()
                    for (i in 0 until array.length()){
                        // org.json getString throws if an entry has no keyword, which aborts the
                        // whole update.
                        list.add(array.getJSONObject(i).getString("keyword"))
                    }
                    mAdapter!!.setData(list)
                }
            }

            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * 清空数据
     */
    fun clear() {
        // Removes each history keyword from storage one at a time, then query reloads users, hides
        // the empty container and rebuilds the labels.
        val goods = OperationGoods()
        for (keyword in users) {
            goods.dataDrop(this, keyword)
        }
        query()
    }

    /**
     * 查询数据
     */
    private fun query() {
        users = OperationGoods().dataQuery(this)
        // Reversed so that users[users.size - 1] is the first row dataQuery returned; add drops
        // that entry when the list is full.
        users.reverse()
        if (users.size == 0) {
            ll_history.visibility = View.GONE
        } else {
            ll_history.visibility = View.VISIBLE
        }
        initZFlowLayout()

    }

    /**
     * add reads the keywords field rather than a parameter, so the field must be set before add is
     * called.
     */
    fun Jump(keyword: String) {
        keywords = keyword
        add()

        val bundle = Bundle()
        bundle.putInt("id", 0)
        bundle.putString("keywords", keywords)
        onIntent(GoodsListAct::class.java, bundle)
    }

    private fun add() {
        // A keyword already in history is not added again and keeps its place.
        for (keyword in users) {
            if (keyword == keywords) {
                return
            }
        }
        val goods = OperationGoods()
        // Caps history at 15. For example, with 15 entries a new keyword drops users[14], then
        // dataAdd stores the new one, leaving 15. The check uses users as last loaded, which is
        // only current after query.
        if (users.size == 15) {
            goods.dataDrop(this,users[users.size - 1])
        }
        val flag: Boolean = goods.dataAdd(this,keywords)
    }

    /**
     * Shows one TextView per history entry in users order, then checks the laid-out result to
     * decide whether to collapse it.
     */
    private fun initZFlowLayout() {
        mViewList.clear()
        val childrenSize = users.size
        if (childrenSize > 0) {
            for (index in 1..childrenSize) {
                //填充布局并绑定数据
                val pos = index - 1//从0开始标记
                val labelView = LayoutInflater.from(this)
                    .inflate(R.layout.item_search_hot, mZFlowLayout, false) as TextView
                labelView.text = users[pos]
                mViewList.add(labelView)
            }
        }

        mZFlowLayout.setChildren(mViewList)

        //子View上树后才能获取实际数值的相关操作
        mZFlowLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mZFlowLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val childCount = mZFlowLayout.lineCount
                val twoLineViewCount = mZFlowLayout.twoLineViewCount
                val expandLineViewCount = mZFlowLayout.expandLineViewCount

                if (childCount > 2) {
                    initIvClose(twoLineViewCount, expandLineViewCount)
                }
            }
        })

        // position is used as an index into users, which matches while labels appear in users
        // order.
        mZFlowLayout.setOnTagClickListener { _, position ->
            Jump(users[position])
        }
    }

    /**
     * Shows the first twoLineViewCount entries followed by an expand image; tapping the image
     * switches to initIvOpen with the same counts.
     */
    private fun initIvClose(twoLineViewCount: Int, expandLineViewCount: Int) {
        mViewList.clear()

        //两行
        if (twoLineViewCount > 0) {
            for (index in 1..twoLineViewCount) {
                //填充布局并绑定数据
                val pos = index - 1//从0开始标记
                val labelView = LayoutInflater.from(this)
                    .inflate(R.layout.item_search_hot, mZFlowLayout, false) as TextView
                labelView.text = users[pos]
                mViewList.add(labelView)
            }
        }

        //展开按钮
        val closeView = LayoutInflater.from(this)
            .inflate(R.layout.item_search_history_img, mZFlowLayout, false) as ImageView
        closeView.setImageResource(R.drawable.search_zhan)
        closeView.setOnClickListener { initIvOpen(twoLineViewCount, expandLineViewCount) }
        mViewList.add(closeView)

        mZFlowLayout.setChildren(mViewList)

        //子View上树后才能获取实际数值的相关操作
        mZFlowLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mZFlowLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val childCount = mZFlowLayout.lineCount
                val twoLineViewCount = mZFlowLayout.twoLineViewCount

                if (childCount > 2) {
                    initIvClose(twoLineViewCount - 1, expandLineViewCount)
                }
            }
        })
    }

    /**
     * Shows the first expandLineViewCount entries plus a collapse image. There is no layout check
     * here, so nothing is trimmed. Tapping the image calls initIvClose with the original counts,
     * which measures again.
     */
    private fun initIvOpen(twoLineViewCount: Int, expandLineViewCount: Int) {
        mViewList.clear()

        //展开
        if (expandLineViewCount > 0) {
            for (index in 1..expandLineViewCount) {
                //填充布局并绑定数据
                val pos = index - 1//从0开始标记
                val labelView = LayoutInflater.from(this)
                    .inflate(R.layout.item_search_hot, mZFlowLayout, false) as TextView
                labelView.text = users[pos]
                mViewList.add(labelView)
            }
        }

        //收起按钮
        val openView = LayoutInflater.from(this)
            .inflate(R.layout.item_search_history_img, mZFlowLayout, false) as ImageView
        openView.setImageResource(R.drawable.search_shou)
        openView.setOnClickListener { initIvClose(twoLineViewCount, expandLineViewCount) }
        mViewList.add(openView)

        mZFlowLayout.setChildren(mViewList)
    }

    /**
     * Starts a server browse record for pageNo. On code 200 the returned data string becomes
     * pageID, which stopPageNum later sends to close the record.
     */
    private fun startPageNum() {
        val map = HttpParams()
        map.put("pageNo", pageNo)
        map.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: JSONObject?) {
                val code = response!!.optInt("code")
                if (code == 200) {
                    pageID = response.getString("data")
                }
            }

            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Does nothing if no record is open.
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val map = HttpParams()
            map.put("id", pageID)
            // Cleared before the request is sent, so the next onResume starts a new record whether
            // or not this end call succeeds; the response is ignored.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, map, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: JSONObject?) {
                }

                override fun onRequestError(response: JSONObject?) {
                }

                override fun onRequestFinish() {
                }

            })
        }

    }
}
