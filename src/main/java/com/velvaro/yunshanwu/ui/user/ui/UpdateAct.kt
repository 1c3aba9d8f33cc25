/*
 * Loads update info from UPDATE_URL when the view is set up and on each refresh tap. Each response
 * fills the fields below and compares the server's androidVersion with the installed version code,
 * showing either tv_update or tv_new_version. Tapping tv_update downloads file as version_name
 * when the phone permission check passes. Otherwise it only requests the permission and does not
 * retry the download, so the user must tap again.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.view.View
import com.lzy.okgo.model.HttpParams
import com.valtavia.wxl.updatemodule.utils.UpdateAppUtil
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_update.*
import org.json.JSONObject

/**
 * 版本更新
 */
class UpdateAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_update
    }

    override fun initData() {
    }

    override fun initView() {
        setMainTitle("版本更新")
        loadUpdate()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadUpdate()
        }
        tv_update.setOnClickListener {
            val isCheck = UpdateAppUtil.checkPhonePermission(this)
            if (isCheck) {
                UpdateAppUtil.download(file, version_name)
            } else {
                UpdateAppUtil.applyPermission(this)
            }
        }
    }

    var androidUpdWay = 0 //安卓更新方式
    /**
     * True only when the server's version code is strictly greater than the installed one.
     */
    var is_geng = false
    var content = ""
    var file = ""
    var version_name = ""
    var cosUrl = ""
    private fun loadUpdate() {
        onGetRequestAction(
            HttpUrls.UPDATE_URL,
            HttpParams(),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val data = resObj!!.getJSONObject("data")
                    content = data.optString("androidContent")
                    cosUrl = data.optString("cosUrl")
                    // The download URL is cosUrl and androidUrl joined as they are, with no
                    // separator added.
                    file = cosUrl + data.optString("androidUrl")
                    version_name = data.optString("androidName")
                    // getInt throws when androidUpdWay or androidVersion is missing, which stops
                    // the rest of the screen from updating.
                    androidUpdWay = data.getInt("androidUpdWay")
                    val androidVersion = data.getInt("androidVersion")
                    val time = data.optString("androidUpdDt")
                    // Example: server 12 and installed 11 give true, while equal codes give false
                    // and show tv_new_version.
                    is_geng = androidVersion > UpdateAppUtil.getVisionCode(contexts)
                    text_version.text = "版本号:$version_name"
                    text_update_time.text = "更新日期:$time"
                    if (is_geng) {
                        tv_update.visibility = View.VISIBLE
                        tv_new_version.visibility = View.GONE
                    } else {
                        tv_update.visibility = View.GONE
                        tv_new_version.visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            }
        )
    }
}
