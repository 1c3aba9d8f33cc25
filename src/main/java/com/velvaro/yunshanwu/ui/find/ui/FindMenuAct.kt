/*
 * Runs a menu screen that shows the user's avatar and nickname, a sign-in streak, a topic list,
 * and shortcuts to practice screens. Each onResume refreshes the header from Apps.userInfo, opens
 * a browse record when pageID is empty, and re-fetches the index data through loadTypeAction;
 * onStop closes the record through stopPageNum. loadTypeAction stores signContNum, which
 * signAction later reads to show the updated count after signing in. The chanting, wooden-fish and
 * sign-in entries send the user to LoginActivity while token is empty.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.adapter.FindTalkAdapter
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct
import com.velvaro.yunshanwu.ui.practice.ui.JapaAct
import com.velvaro.yunshanwu.ui.practice.ui.MuyuAct
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureAct
import com.velvaro.yunshanwu.ui.practice.ui.SoundAct
import com.velvaro.yunshanwu.utils.ImageUtil

import kotlinx.android.synthetic.main.act_find_menu.*

import org.json.JSONObject

class FindMenuAct : ProAct() {
    var type = ArrayList<JSONObject>()
    var mAdapter: FindTalkAdapter? = null
    /**
     * Holds the count from the latest index response. signAction shows this value plus one but
     * does not change the field, so the next loadTypeAction replaces the shown number with the
     * server's.
     */
    var signContNum = 0

    override fun getLayoutId(): Int {
        return R.layout.act_find_menu
    }

    override fun initData() {

    }

    override fun initView() {
        initRecyclerView()
        // Pull-to-refresh and load-more are both off, so data is reloaded only by onResume and the
        // iv_refresh_view button.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false);
    }

    override fun onResume() {
        super.onResume()
        if(Apps.userInfo.has("avatar")){
            // An avatar key holding an empty string falls back to the bundled default head image.
            if(Apps.userInfo.getString("avatar")!=""){
                ImageUtil.getInstance().loadImage(this,iv_head,Apps.userInfo.getString("avatar"))
            }else{
                iv_head.setImageResource(R.drawable.default_head1)
            }
            tv_nickName.setText(Apps.userInfo.getString("nickName"))
        }
        // This runs on resume unless a record is still open and pairs with stopPageNum in onStop,
        // so each stretch the page is in front is recorded as a separate browse.
        if (pageID == "") startPageNum()
        // This is called on every resume, so coming back from a practice or sign-in screen fetches
        // the sign-in state and topics again.
        loadTypeAction()
    }

    override fun onStop() {
        super.onStop()
        // This closes the browse record opened on resume, and does nothing when no record id is
        // held.
        stopPageNum()
    }

    /** 浏览的页面编号 */
    var pageNo = "0308"
    /** 浏览量ID */
    var pageID = ""

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadTypeAction()
        }

        iv_menu_back.setOnClickListener {
            this@FindMenuAct.finish()
            // The slide animation is the same one used for the back key.
            this@FindMenuAct.overridePendingTransition(R.anim.in_from_left1, R.anim.out_from_right1)
        }
        ll_task.setOnClickListener {
            onIntent(SignIndexAct::class.java)
        }
        ll_cisong.setOnClickListener {
            // An empty token means no login, so the user is sent to log in instead of the chanting
            // screen.
            if(token == ""){
                onIntent(LoginActivity::class.java)
            }else{
                onIntent(JapaAct::class.java)
            }
        }

        ll_muyu.setOnClickListener {
            if(token == ""){
                onIntent(LoginActivity::class.java)
            }else {
                onIntent(MuyuAct::class.java)
            }
        }
        ll_sound.setOnClickListener {
            onIntent(SoundAct::class.java)
        }
        ll_book.setOnClickListener {
            onIntent(ScriptureAct::class.java)
        }
        tv_sign.setOnClickListener {
            if(token == ""){
                onIntent(LoginActivity::class.java)
            }else{
                signAction()
            }
        }
    }

    /**
     * After finishing with the slide animation, the back key event still goes on to
     * super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK-> {
                finish()
                overridePendingTransition(R.anim.in_from_left1, R.anim.out_from_right1)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /** 初始化recyclerView */
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = FindTalkAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        // Only the ll_more and tv_subject_title children react. Any other child click in a row
        // does nothing.
        mAdapter!!.setOnItemChildClickListener { parent: ViewGroup, view: View, position: Int ->
            val obj = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.ll_more,R.id.tv_subject_title -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putString("title", obj.getString("title"))
                    bundle.putString("useNum", obj.getString("useNum"))
                    onIntent(TalkListAct::class.java, bundle)
                }
            }
        }
    }

    /** 请求数据 */
    private fun loadTypeAction() {
        val params = HttpParams()

        onGetRequestAction(HttpUrls.FUNCTION_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // optInt yields 0 when "code" is missing, so such a response counts as failure
                // like any code other than 200, and nothing is updated.
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val data = resObj.getJSONObject("data")
                    signContNum = data.getInt("signContNum")
                    // A value of 0 shows the sign-in button. Any other value hides it.
                    if(data.getInt("signIsSignin") == 0){
                        tv_sign.visibility = View.VISIBLE
                    }else{
                        tv_sign.visibility = View.GONE
                    }
                    tv_sign_num.text = signContNum.toString()

                    val topicList = data.getJSONArray("topicList")
                    if(topicList.length() == 0){
                        ll_subject.visibility = View.GONE
                    }else{
                        ll_subject.visibility = View.VISIBLE
                        val list = ArrayList<JSONObject>()
                        for (i in 0 until topicList.length()) {
                            // Each topic is copied into a new object, and the server's tagName
                            // field is stored under title for the adapter and the click handler.
                            val obj = JSONObject()
                            obj.put("id",topicList.getJSONObject(i).getInt("id"))

                            obj.put("title",topicList.getJSONObject(i).getString("tagName"))
                            obj.put("useNum",topicList.getJSONObject(i).getString("useNum"))
                            list.add(obj)
                            mAdapter!!.data = list
                        }
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })

    }
    /** 签到 */
    private fun signAction() {
        // The sign-in request posts an empty body.
        val params = HashMap<String,Any>()
        onPostRequest2JsonAction(HttpUrls.SIGN_TODAY_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    showToast("签到成功")
                    tv_sign.visibility = View.GONE
                    // For example, if signContNum is 6, the count shown becomes 7, while the field
                    // itself stays 6.
                    tv_sign_num.text = (signContNum+1).toString()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })


    }

    /**
     * 开始记录浏览
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    // The response's data string becomes the record id that stopPageNum sends
                    // back.
                    pageID = resObj.getString("data")

                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })
    }

    /**
     * 结束记录浏览
     */
    private fun stopPageNum() {
        if (pageID != "") {

            val params = HttpParams()
            params.put("id", pageID)
            // The id is cleared before the request is sent, so a second onStop does not end the
            // same record again. The next onResume then opens a new record, and the end request's
            // outcome is ignored.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {
                }

                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }

            })
        }
    }
}
