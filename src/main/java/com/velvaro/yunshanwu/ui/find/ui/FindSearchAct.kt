/*
 * Search screen for the find section. It keeps a local search history through OperationFind and
 * shows it as tags in a ZFlowLayout that can be collapsed and expanded. Below the tags it lists
 * topics fetched from TALK_LIST_URL in a RecyclerView. A search can start from the search button,
 * the Enter key or a history tag, and each one goes through Jump, which saves the keyword and
 * opens FindSearchListAct. onResume re-reads the history into users, which is the shared list
 * behind the tags. onStart and onStop pair a browse-begin request with a browse-end request
 * through pageID.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.db.OperationFind
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.adapter.FindTalkAdapter
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import com.velvaro.yunshanwu.weight.ZFlowLayout

import org.json.JSONArray
import org.json.JSONObject

class FindSearchAct: ProAct() {
    /**
     * Created in initRecyclerView, which initView calls before loadInfo, so the request callback
     * and the item listener can dereference it with !!.
     */
    var mAdapter: FindTalkAdapter? = null
    /**
     * The last submitted keyword. Jump sets it and add() reads it.
     */
    var keywords: String = ""
    /**
     * History as returned by OperationFind().dataQuery, reversed by query(). Tag positions and the
     * counts in initIvClose and initIvOpen all index into this list.
     */
    var users: ArrayList<String> = ArrayList()
    /**
     * A reused buffer of tag views. Each build method clears it, refills it and hands it to
     * setChildren.
     */
    var mViewList: ArrayList<View> = ArrayList<View>()


    override fun getLayoutId(): Int {
        return R.layout.act_search_goods
    }

    override fun initView() {
        // Hides the ll_hot section and shows the ll_talk section of the inflated layout.
        findViewById<LinearLayout>(R.id.ll_hot).visibility=View.GONE
        findViewById<NoEmojiEditText>(R.id.et_search).hint="搜索内容"
        findViewById<LinearLayout>(R.id.ll_talk).visibility=View.VISIBLE
        initRecyclerView()
        loadInfo()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_goods_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // Only exactly empty text is rejected. Any other text, including spaces, goes to Jump.
            keywords=findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
            if (keywords=="") {
                showToast("请输入搜索内容")
                return@setOnClickListener
            }
            Jump(keywords)
        }
        findViewById<ImageView>(R.id.image_delete).setOnClickListener {
            // Does nothing when there is no history. Otherwise a dialog opens, and only the
            // confirm button's id leads to clear().
            if (users.size>0) {
                val mTipsDialog = TipsDialog(contexts, object : TipsDialog.OnClick{
                    override fun click(view: View?) {
                        when (view!!.id) {
                            R.id.tv_confirm -> {
                                clear()
                            }

                        }
                    }
                })
                mTipsDialog.show()
                mTipsDialog.setTipsTitle("温馨提示")
                mTipsDialog.setTips("是否清空历史记录？")
                mTipsDialog.setConfirmText("确定")
                mTipsDialog.setCancelText("取消")
            }
        }
        findViewById<NoEmojiEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {

                // Fires only when the whole field equals exactly one of these symbols. Typing "+"
                // into an empty field clears it, but "a+" is left as is.
                if (s.toString()=="'"||
                    s.toString()=="’"||
                    s.toString()=="+"||
                    s.toString()=="-"||
                    s.toString()=="*"||
                    s.toString()=="/"||
                    s.toString()=="·"||
                    s.toString()=="@"||
                    s.toString()=="#"||
                    s.toString()=="￥"||
                    s.toString()=="%"||
                    s.toString()=="^"||
                    s.toString()=="&"||
                    s.toString()=="("||
                    s.toString()==")"||
                    s.toString()=="_"||
                    s.toString()=="="||
                    s.toString()=="$"||
                    s.toString()=="<"||
                    s.toString()=="》"||
                    s.toString()=="《"||
                    s.toString()=="，"||
                    s.toString()==">"||
                    s.toString()==","||
                    s.toString()=="."||
                    s.toString()==";"||
                    s.toString()==":"||
                    s.toString()=="["||
                    s.toString()=="]"||
                    s.toString()=="{"||
                    s.toString()=="}"||
                    s.toString()=="。") {
                    // The text equals s, so replacing every occurrence of s gives "". setText
                    // calls afterTextChanged again with "", which matches no symbol, so there is
                    // no further recursion.
                    findViewById<NoEmojiEditText>(R.id.et_search).setText(findViewById<NoEmojiEditText>(R.id.et_search).text.toString().replace(s.toString(),""))
                }
            }
        })
        // Acts only on the key-up of Enter, so one press triggers a single search. The listener
        // always returns false, so the event is not consumed.
        findViewById<NoEmojiEditText>(R.id.et_search).setOnKeyListener { _, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                // Hides the soft keyboard before opening the result screen, using the window token
                // of the currently focused view.
                val manager: InputMethodManager? =getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager?.hideSoftInputFromWindow(currentFocus!!
                    .windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                keywords=findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                if (keywords=="") {
                    showToast("请输入搜索内容")
                    return@setOnKeyListener false
                }
                Jump(keywords)
            }
            false
        }

    }

    /**
     * Re-querying here shows entries that Jump() saved before opening the result screen. A browse
     * record is started in onStart() and ended in onStop().
     */
    override fun onResume() {
        super.onResume()
        query()
    }

    /**
     * Starts the browse record each time the screen becomes visible. stopPageNum closes it in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    override fun initData() {
        // Posted on the search field to run 200 ms later. It focuses the field and asks the input
        // method to show the keyboard.
        findViewById<NoEmojiEditText>(R.id.et_search).postDelayed({
            findViewById<NoEmojiEditText>(R.id.et_search).requestFocus()
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(findViewById<NoEmojiEditText>(R.id.et_search), 0)
        }, 200)


    }



    /**
     * Drops each stored entry one at a time. It then calls query() to refresh users, the
     * empty-state views and the tags. users itself is only replaced in query().
     */
    fun clear(){
        val operationFind = OperationFind()
        for(p in users){
            operationFind.dataDrop(this,p)
        }
        query()
    }
    /**
     * Shared refresh path for onResume and clear(). An empty history hides the delete icon and
     * shows ll_no_data. Either way the tags are rebuilt from the new list.
     */
    private fun query() {
        users= OperationFind().dataQuery(this)
        users.reverse()
        if (users.size==0) {
            findViewById<ImageView>(R.id.image_delete).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_no_data).visibility= View.VISIBLE
        }else {
            findViewById<LinearLayout>(R.id.ll_no_data).visibility= View.GONE
            findViewById<ImageView>(R.id.image_delete).visibility= View.VISIBLE
        }
        initZFlowLayout()
    }

    /**
     * Only a click on tv_subject_title opens TalkListAct. The cast to JSONObject holds because
     * loadInfo fills the adapter with JSONObject items. The item's id, title and useNum are passed
     * in the bundle.
     */
    fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        mAdapter= FindTalkAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val data=mAdapter!!.data[i] as JSONObject
            when (view.id) {
                R.id.tv_subject_title -> {
                    val bundle = Bundle()
                    bundle.putInt("id",data.getInt("id"))
                    bundle.putString("title",data.getString("title"))
                    bundle.putString("useNum",data.getString("useNum"))
                    onIntent(TalkListAct::class.java, bundle)
                }
            }
        }
    }
    /**
     * Requests the first page of 10 topics. data arrives as a string and is parsed again. Each
     * record's tagName is copied into title, the key that the item click handler reads. A non-200
     * code or a request error leaves the adapter unchanged.
     */
    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", 1)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.TALK_LIST_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {
            }
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                if (resObj!!.optInt("code") == 200) {
                    val data = JSONObject(resObj.getString("data"))
                    val records: JSONArray = data.getJSONArray("records")
                    val list = ArrayList<JSONObject>()
                    for (i in 0 until records.length()) {
                        val topic =  JSONObject()
                        topic.put("id",records.getJSONObject(i).getInt("id"))
                        topic.put("title",records.getJSONObject(i).getString("tagName"))
                        topic.put("useNum",records.getJSONObject(i).getString("useNum"))
                        list.add(topic)
                    }
                    mAdapter!!.setData(list)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }
        })
    }

    /**
     * Saves the keyword before navigating, so the onResume query after returning already shows it.
     * id is always 0 here, and the keyword goes in the bundle.
     */
    fun Jump(keyword: String){
        keywords=keyword
        add()
        val bundle = Bundle()
        bundle.putInt("id",0)
        bundle.putString("keywords",keywords)
        onIntent(FindSearchListAct::class.java, bundle)
    }

    /**
     * An exact match already in users means nothing is written. With exactly 15 entries, users[14]
     * (the last after the reversal in query) is dropped before the new one is added. Example: 15
     * entries and a new keyword "abc" end as 15 entries. users is not updated here; it is
     * refreshed by the next query().
     */
    private fun add() {
        var find=false
        for(p in users){
            if (p==keywords) {
                find=true
                break
            }
        }
        if (find){
            return
        }
        val operationFind = OperationFind()
        if (users.size==15) {
            operationFind.dataDrop(this,users[users.size-1])
        }
        operationFind.dataAdd(this,keywords)
    }

    /**
     * 初始化普通Flowlayout
     *
     */
    private fun initZFlowLayout() {
        // Builds one tag per history entry, in users order, so a tag's position equals its index
        // in users. The size check keeps the do-while loop from indexing an empty list.
        mViewList.clear()
        val size: Int = users.size

        var i = 0
        if (size>0) {
            do {
                val tv = LayoutInflater.from(this).inflate(R.layout.item_search_hot, findViewById<ZFlowLayout>(R.id.mZFlowLayout), false) as TextView
                tv.text = users[i]
                mViewList.add(tv)

            }while (++i < size)
        }
        findViewById<ZFlowLayout>(R.id.mZFlowLayout).setChildren(mViewList)

        //获取行数，指定的展示行数，展开行数
        findViewById<ZFlowLayout>(R.id.mZFlowLayout).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Removes itself first, so it runs once per build. If the laid-out tags take more than
            // two lines, the layout's two-line and expanded counts go to initIvClose to show the
            // collapsed form.
            override fun onGlobalLayout() {
                findViewById<ZFlowLayout>(R.id.mZFlowLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                //行数
                val lineCount: Int = findViewById<ZFlowLayout>(R.id.mZFlowLayout).getLineCount()
                //指定的展示行数
                val twoLineViewCount: Int = findViewById<ZFlowLayout>(R.id.mZFlowLayout).getTwoLineViewCount()
                //展开行数
                val expandLineViewCount: Int = findViewById<ZFlowLayout>(R.id.mZFlowLayout).getExpandLineViewCount()
                //行数大于指定的展示行数，执行新功能关闭按钮
                if (lineCount > 2) {
                    //新关闭按钮展示
                    initIvClose(twoLineViewCount, expandLineViewCount)
                }
            }
        })
        // The tag position reported by the layout is used directly as an index into users.
        findViewById<ZFlowLayout>(R.id.mZFlowLayout).setOnTagClickListener { view, position ->
            Jump(users[position])
        }
    }
    /**
     * Collapsed form: the first twoLineViewCount entries followed by the expand icon. The icon
     * takes up room of its own, so a check runs after each layout pass.
     */
    private fun initIvClose(twoLineViewCount: Int, expandLineViewCount: Int) {
        mViewList.clear()
        var i = 0
        if (twoLineViewCount>0) {
            do {
                val tv = LayoutInflater.from(this).inflate(R.layout.item_search_hot, findViewById<ZFlowLayout>(R.id.mZFlowLayout), false) as TextView
                tv.text = users[i]
                mViewList.add(tv)

            }while (++i < twoLineViewCount)
        }
        val iv = LayoutInflater.from(this).inflate(R.layout.item_search_history_img, findViewById<ZFlowLayout>(R.id.mZFlowLayout), false) as ImageView
        iv.setImageResource(R.drawable.search_zhan)
        iv.setOnClickListener {
            //新关闭按钮被点击，切换为展开
            initIvOpen(twoLineViewCount, expandLineViewCount)
        }
        mViewList.add(iv)
        findViewById<ZFlowLayout>(R.id.mZFlowLayout).setChildren(mViewList)
        findViewById<ZFlowLayout>(R.id.mZFlowLayout).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // If the tags plus the icon still wrap past two lines, the count that
            // getTwoLineViewCount reports for the current children is reduced by one and the
            // collapsed form is rebuilt. This repeats until it fits. Example: if the layout
            // reports 8 and the line count is 3, the next try uses 7.
            override fun onGlobalLayout() {
                findViewById<ZFlowLayout>(R.id.mZFlowLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                val lineCount: Int = findViewById<ZFlowLayout>(R.id.mZFlowLayout).getLineCount()
                var twoLineViewCount: Int = findViewById<ZFlowLayout>(R.id.mZFlowLayout).getTwoLineViewCount()
                if (lineCount > 2) {
                    --twoLineViewCount
                    initIvClose(twoLineViewCount, findViewById<ZFlowLayout>(R.id.mZFlowLayout).getExpandLineViewCount())
                }
            }
        })
    }
    /**
     * Expanded form: the first expandLineViewCount entries followed by the collapse icon. Clicking
     * the icon calls initIvClose again with the same two counts. No layout check runs here.
     */
    private fun initIvOpen(twoLineViewCount: Int, expandLineViewCount: Int) {
        mViewList.clear()
        var i = 0
        if (expandLineViewCount>0) {
            do {
                val tv = LayoutInflater.from(this).inflate(R.layout.item_search_hot, findViewById<ZFlowLayout>(R.id.mZFlowLayout), false) as TextView
                tv.text = users[i]
                mViewList.add(tv)

            }while (++i < expandLineViewCount)
        }
        val iv1 = LayoutInflater.from(this).inflate(R.layout.item_search_history_img, findViewById<ZFlowLayout>(R.id.mZFlowLayout), false) as ImageView
        iv1.setImageResource(R.drawable.search_shou)
        iv1.setOnClickListener {
            //新关闭按钮被点击，切换为收起
            initIvClose(twoLineViewCount, expandLineViewCount)
        }
        mViewList.add(iv1)
        findViewById<ZFlowLayout>(R.id.mZFlowLayout).setChildren(mViewList)
    }

    /**
     * Sent as pageNo in the browse-begin request.
     */
    var pageNo = "0306"
    /**
     * Holds the id returned by the browse-begin request. stopPageNum sends it as id and then
     * resets it.
     */
    var pageID = ""
    /**
     * Called from onStart. pageID is stored only when the response code is 200, and error
     * responses are ignored.
     */
    private fun startPageNum(){
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")

                }
            }
            override fun onRequestError(resObj: JSONObject?) {}
        })
    }

    private fun stopPageNum(){
        // pageID is set only after a begin request succeeds. If it has not, no end request is
        // sent. It is cleared once the end request is sent, so a later stop does not send it again.
        if (pageID!="") {
            val params = HttpParams()
            params.put("id", pageID)
            // Reset before the request is issued. A failed end request is not sent again, and its
            // response is not read.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestFinish() {}
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}
                override fun onRequestError(resObj: JSONObject?) {}
            })
        }
    }

}
