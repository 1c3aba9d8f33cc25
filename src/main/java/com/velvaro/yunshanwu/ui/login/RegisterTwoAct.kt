/*
 * Second registration step: the user enters a password twice, and the input is checked when the
 * next button is tapped. If it passes, the password is sent together with the profile fields from
 * the launching intent's "json" extra to HttpUrls.REGISTER_URL. A response with code 200 opens
 * RegisterThreeAct and closes this screen. initListener writes the password field, and
 * loadRegisterAction reads it later.
 */
package com.velvaro.yunshanwu.ui.login

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.login_fragment_register_tow.*
import org.json.JSONObject

class RegisterTwoAct : ProAct() {

    protected override fun initView() {
        setTitle("")
        setToolBarVisible(false)
        statusLan()
    }

    protected override fun initData() {

    }

    protected override fun getLayoutId(): Int {
        return R.layout.login_fragment_register_tow
    }

    protected override fun initListener() {
        bt_next.setOnClickListener {
            // Kept in the field rather than a local so that loadRegisterAction can read it once
            // the checks pass.
            password = ed_pwd.text.toString()
            val again = ed_again_pwd.text.toString()
            // The checks run in order: empty, then shorter than 6, then mismatch. Only the first
            // failure shows its toast. For example, "abc12" typed twice fails on length and never
            // reaches the equality check.
            if (password == "" || again == ""){
                showToast("密码不能为空")
            }else{
                if (password.length < 6||again.length<6){
                    showToast("密码不能低于6位")
                }else{
                    if (password != again){
                        showToast("两次密码输入不一致")
                    }else{
                        loadRegisterAction()
                    }
                }
            }
        }
    }

    var password : String =""
    /**
     * Each call reads the intent extras again and parses a new JSONObject. Missing extras make the
     * !! throw, and getString throws JSONException for an absent key.
     */
    fun getJson():JSONObject {
        var mBundle = intent.extras
        return JSONObject(mBundle!!.getString("json").toString())
    }
    private fun loadRegisterAction() {
        val params = HashMap<String, Any>()
        params["userName"] = getJson().getString("userName")
        params["phone"] = getJson().getString("phone")
        params["sex"] = getJson().getString("sex")
        // Appends a midnight time part to whatever date string the previous step stored.
        params["birthDt"] = getJson().getString("birthDt")+" 00:00:00"
        params["birthType"] = getJson().getString("birthType")
        params["zodiac"] = getJson().getString("zodiac")
        params["idcNo"] = getJson().getString("idcNo")
        params["password"] = password

        onPostRequest2JsonAction(HttpUrls.REGISTER_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                // Only code 200 moves on. Any other code, or an error callback, leaves the user on
                // this screen with no message.
                if (jsonObject!!.optInt("code") == 200){
                    onIntent(RegisterThreeAct::class.java)
                    finish()
                }
            }

            override fun onRequestError(response: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

}
