/*
 * Shows the list of score levels, each with a logo and a score range, loaded from the server.
 * initView sets the title, builds the adapter and then starts the first load; the refresh icon
 * repeats the load. A successful response with code 200 goes to setInfo, which turns each entry of
 * data.levelList into a smaller JSONObject and passes the whole list to IntegerRuleAdapter. Error
 * and finish callbacks do nothing, so a failed load leaves whatever list is already shown.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.adapter.IntegerRuleAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_integer_rule.*
import org.json.JSONObject

class IntegerRuleAct : ProAct() {
    var mAdapter: IntegerRuleAdapter?= null
    override fun getLayoutId(): Int {
        return R.layout.act_integer_rule
    }

    override fun initView() {
        setTitle("积分规则")
        // The adapter has to exist before the request is sent, because setInfo dereferences
        // mAdapter with !!.
        initAdapter()
        loadInfoAction()
    }

    override fun initData() {

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }
    private fun loadInfoAction(){
        val params = HttpParams()
        this.onGetRequestAction(HttpUrls.USER_MEDAL_URL, params, object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 updates the list; any other code is ignored. A null resObj, or a
                // missing data object, throws here.
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }
    fun setInfo(data:JSONObject){
        val mData = ArrayList<JSONObject>()
        // getJSONArray and getString throw JSONException if levelList or a field in any entry is
        // missing, so one bad entry stops the whole list from being set.
        val jsonArr = data.getJSONArray("levelList")
        for (i in 0 until jsonArr.length()) {
            val jsonObj = JSONObject()
            jsonObj.put("maxScore",jsonArr.getJSONObject(i).getString("maxScore"))
            // Every occurrence of Apps.imgIP is removed from the logo address, so the adapter
            // receives only what is left of the string.
            jsonObj.put("logoImg", jsonArr.getJSONObject(i).getString("logoImg").replace(Apps.imgIP,""))
            jsonObj.put("title", jsonArr.getJSONObject(i).getString("name"))
            jsonObj.put("minScore", jsonArr.getJSONObject(i).getString("minScore"))
            jsonObj.put("maxScore", jsonArr.getJSONObject(i).getString("maxScore"))
            mData.add(jsonObj)
        }
        // All entries are passed in one setData call after the loop, not one at a time.
        mAdapter!!.setData(mData)
    }
    fun initAdapter(){
        val layoutManager =  LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        mAdapter = IntegerRuleAdapter(recyclerView)
        recyclerView.adapter =  mAdapter
    }
}
