/*
 * Shows the user's medal screen: it fetches level data, displays the current level, date and
 * score, fills a four-column grid of medals, and lets the user wear or clear a medal. Both
 * onResume and the refresh button call loadInfoAction, and a 200 reply goes to setInfo, which
 * turns each levelList entry into a flat JSONObject for MedalAdapter. Tapping a medal opens
 * MedalDialog, whose wear button sets the shared levelId and calls editUserInfoAction. That call
 * posts levelId and reloads the screen on success. initRecyclerView must run before setInfo
 * because setInfo dereferences mAdapter with !!.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.adapter.MedalAdapter
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.MedalDialog

import kotlinx.android.synthetic.main.act_medal.*

import org.json.JSONObject

//勋章界面
class MedalAct : ProAct() {

    /**
     * Written by the dialog's wear click just before editUserInfoAction reads it, so each post
     * sends the value from the latest tap.
     */
    var levelId = 0//要佩戴的等级id,0表示取消佩戴
    var mAdapter: MedalAdapter? = null

    override fun initView() {
        statusLan()
        initRecyclerView()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_medal
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the medals every time the screen returns to the foreground, not
        // only when it is first opened.
        loadInfoAction()
    }

    override fun initListener() {
        iv_sign_back.setOnClickListener { finish() }
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(getContexts(), 4)
        mAdapter = MedalAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // i is the adapter position used to index mAdapter.data, and only clicks on the iv_item
        // child are acted on.
        mAdapter!!.setOnItemChildClickListener { group, view, i ->

            var item = mAdapter!!.data[i] as JSONObject
            when (view.id) {
                R.id.iv_item -> {
                    var dialog=MedalDialog(this!!,object : MedalDialog.OnClick{
                        override fun click(v: View?) {
                            when(v!!.id){
                                R.id.tv_wear->{
                                    // Only an owned medal (isHave "1") sends its id; the medal
                                    // currently worn (isHave "2", set in setInfo) or an unowned
                                    // one sends 0, which clears the worn medal.
                                    levelId = if (item.getString("isHave")=="1") item.getInt("id") else 0
                                    editUserInfoAction()
                                }
                            }
                        }

                    })
                    dialog.show()
                    var title=item.getString("title")
                    var remark=item.getString("remark")
                    var logoImg =item.getString("logoImg")
                    var isHave=item.getString("isHave")
                    dialog?.setTipsTitle(title,remark,logoImg,isHave)
                }
            }

        }

    }

    /**
     * 获取勋章信息
     */
    private fun loadInfoAction() {
        var params = HttpParams()
        onGetRequestAction(HttpUrls.USER_MEDAL_URL, params, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Non-200 codes and request errors are ignored, so the screen keeps its previous
                // content.
                if (resObj!!.optInt("code") == 200) {
                    var obj = resObj.optJSONObject("data")
                    setInfo(obj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {}
        })
    }

    /**
     * 显示当前等级信息并刷新勋章列表
     */
    fun setInfo(data: JSONObject) {
        var level = data.getString("level")
        var levelUpdateDt = data.getString("levelUpdateDt")
        // Keeps only the text before the first space, so a date-time value shows just its date
        // part.
        levelUpdateDt=levelUpdateDt.split(" ")[0]
        var logoImg = data.getString("logoImg")
        //使用ImageUtil类加载图片,参数分别为contexts ,ImageView对象 ,图片地址
        ImageUtil.getInstance().loadImage(this, iv_icon, logoImg)
        tv_leave.text = "当前等级：LV.$level"
        tv_time.text = levelUpdateDt+"获得成就"
        tv_score.text = "累积功德分：" + data.getString("incScore") + "分"
        var list = ArrayList<JSONObject>()
        var levelList = data.getJSONArray("levelList")
        var count = levelList.length()
        if (count > 0) {
            for (index in 0 until count) {
                //正在佩戴的等级isHave记为"2"
                var obj = JSONObject()
                obj.put("id", levelList.getJSONObject(index).getInt("id"))
                // A medal in use (isUse "1") is marked "2" instead of its isHave value, which
                // changes what the wear button sends.
                if( levelList.getJSONObject(index).getString("isUse")=="1"){
                    obj.put("isHave","2")
                }else{
                    obj.put("isHave", levelList.getJSONObject(index).getString("isHave"))
                }
                var logoImg = levelList.getJSONObject(index).getString("logoImg")
                // Removes every occurrence of Apps.imgIP, so the adapter receives the path without
                // that prefix.
                obj.put("logoImg", logoImg.replace(Apps.imgIP, ""))
                obj.put("title",levelList.getJSONObject(index).getString("name"))
                obj.put("remark",levelList.getJSONObject(index).getString("remark"))
                // A positive minScore is stored as an int one lower, so 100 becomes 99; zero or a
                // negative value is stored unchanged as a string.
                if(levelList.getJSONObject(index).getInt("minScore")>0){
                    obj.put("minScore",levelList.getJSONObject(index).getInt("minScore")-1)
                }else{
                    obj.put("minScore",levelList.getJSONObject(index).getString("minScore"))
                }
                var unlogoImg = levelList.getJSONObject(index).getString("unlogoImg")
                obj.put("unlogoImg", unlogoImg.replace(Apps.imgIP, ""))
                list.add(obj)
            }
        }
        // Replaces the adapter's data, so an empty levelList leaves the grid empty.
        mAdapter!!.setData(list)

    }


    /**
     * 编辑个人信息
     */
    fun editUserInfoAction() {
        val params = HashMap<String, Any>()
        params.put("levelId", levelId)
        onPostRequest2JsonAction(HttpUrls.USER_EDIT_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.getInt("code") == 200) {
                    // Only wearing shows a toast; clearing with levelId 0 just reloads silently.
                    if (levelId != 0) {
                        showToast("佩戴成功")
                    }
                    loadInfoAction()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }
}
