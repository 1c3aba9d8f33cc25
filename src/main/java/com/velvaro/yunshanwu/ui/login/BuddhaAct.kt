/*
 * Shows the user's guardian Buddha page. Each onResume fetches user info from USER_INDEX_URL. A
 * reply with code 200 fills the four string fields and the Buddha, greeting and image views. The
 * detail link opens BuddhaDialog with the cached buddha, interpretation and image, and the confirm
 * button moves on to MainActivity.
 */
package com.velvaro.yunshanwu.ui.login

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.MainActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.BuddhaDialog

import org.json.JSONObject

/**
 * 本命佛展示页
 */
class BuddhaAct : ProAct() {
    /**
     * These fields hold values from the last successful user info response and feed the detail
     * dialog. They stay empty until that response arrives.
     */
    var buddha = ""
    var buddhaImg = ""
    var nickname = ""
    var interpretation = ""
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the request repeats each time the page returns to the
        // foreground.
        loadUserInfoAction()
    }
    override fun getLayoutId(): Int {
        return R.layout.act_buddha
    }

    override fun initView() {
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_detail).setOnClickListener{
            val dialog = BuddhaDialog(mContext, object : BuddhaDialog.OnClick {
                override fun click(v: View?) {
                    when(v!!.id){

                    }
                }
            })
            dialog.show()
            // The values come from the fields, so tapping before the first successful response
            // passes empty strings.
            dialog.setTipsTitle(
                buddha,
                interpretation,
                buddhaImg
            )
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener{
            onIntent(MainActivity::class.java)
        }
    }

    override fun initData() {
    }
    // 用户信息请求
    private fun loadUserInfoAction() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only a 200 code in the body updates the page. Other codes and request errors
                // leave it unchanged and show nothing.
                if (resObj!!.optInt("code") == 200){
                    setUserInfo(resObj.optJSONObject("data")!!)
                }

            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * getString throws JSONException if a key is missing. In that case the later keys and all
     * three views stay unset.
     */
    fun setUserInfo(data: JSONObject) {
        buddha= data.getString("buddha")
        nickname = data.getString("nickName")
        interpretation = data.getString("interpretation")
        buddhaImg = data.getString("buddhaImg")
        findViewById<TextView>(R.id.tv_buddha).text = "我的本命佛：" + buddha
        findViewById<TextView>(R.id.tv_name).text = "欢迎“" + nickname + "（居士）”使用“禅林通”寺院生态管理平台，请您在搜索框输入寺院名称或者寺院ID号，进入该寺院内部管理平台，参与寺院活动。如有不明白之处，请随时联系人工客服慧安"
        ImageUtil.getInstance().loadImage(this, findViewById<ImageView>(R.id.iv_buddha), buddhaImg)
    }
}
