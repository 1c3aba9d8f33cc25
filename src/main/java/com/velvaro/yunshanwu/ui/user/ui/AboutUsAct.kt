/*
 * Shows the about screen. initView fills the version label from the installed package info and
 * shows the license row only when Apps.religionLicenseNum holds a real value. initListener wires
 * each row either to finish or to open another screen through onIntent, and the two WebViewAct
 * rows differ only in the "type" int they put in the Bundle.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.valtavia.library.weight.font.RegularTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.login.WebViewAct

class AboutUsAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_about_us
    }

    override fun initView() {
        findViewById<RegularTextView>(R.id.text_version)!!.text = getVersion()
        // Both the empty string and the literal text "null" count as no license, so the row is
        // hidden rather than showing the word null.
        if(Apps.religionLicenseNum==""||Apps.religionLicenseNum=="null"){
            findViewById<LinearLayout>(R.id.ll_temple_code)!!.visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_temple_code)!!.visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_temple_code)!!.text=Apps.religionLicenseNum
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back)!!.setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.relative_introduce)!!.setOnClickListener {
            onIntent(IntroduceUsAct::class.java)
        }
        // onIntent runs inside apply, so the bundle it receives is the one just given type 2; the
        // privacy row below does the same with type 1.
        findViewById<RelativeLayout>(R.id.relative_xieyi)!!.setOnClickListener {
          Bundle().apply {
              putInt("type",2)
              onIntent(WebViewAct::class.java,this)

          }
        }
        findViewById<RelativeLayout>(R.id.relative_yinsi)!!.setOnClickListener {
            Bundle().apply {
                putInt("type",1)
                onIntent(WebViewAct::class.java,this)

            }
        }

        findViewById<RelativeLayout>(R.id.relative_update)!!.setOnClickListener{
            onIntent(UpdateAct::class.java)

        }
        findViewById<TextView>(R.id.tv_share)!!.setOnClickListener {
            onIntent(ShareAct::class.java)
        }
    }

    override fun initData() {

    }
    /**
     * Reads versionName for this app's own package with no flags. On any exception it logs the
     * stack trace and returns the fixed fallback text, and the result can still be null because
     * versionName itself is nullable.
     */
    private fun getVersion(): String? {
        return try {
            val manager = packageManager
            val info = manager.getPackageInfo(packageName, 0)
            info.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "无法获取到版本号"
        }
    }

}
