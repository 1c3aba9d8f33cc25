/*
 * Handles taps in the shortcut dialog on the goods detail screen. Each branch first checks
 * act.token: when it is empty the user goes to LoginActivity, and otherwise to the screen for that
 * button. Messages, collection, orders and history open their own activities through act.onIntent.
 * The customer and home buttons both reopen HostActivity with a "position" extra instead.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.content.Intent
import android.view.View
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.act.GoodsCollectionAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.HistoryActivity
import com.velvaro.yunshanwu.utils.dialog.SortCutDialog

class SortCutOnClick(private var act: GoodsDetailAct) : SortCutDialog.OnClick {
    override fun click(view: View) {
        // Views with ids not listed here do nothing.
        when (view.id){
            R.id.ll_xiaoxi -> {
                //判断登录
                if (act.token==""){
                    act.onIntent(LoginActivity::class.java)
                } else {
                    act.onIntent(MessageAct::class.java)
                }
            }
            R.id.ll_shoucang -> {
                if (act.token==""){
                    act.onIntent(LoginActivity::class.java)
                } else {
                    act.onIntent(GoodsCollectionAct::class.java)
                }
            }
            R.id.ll_daifukuan -> {
                if (act.token==""){
                    act.onIntent(LoginActivity::class.java)
                } else {
                    act.onIntent(GoodsOrderAct::class.java)
                }
            }
            R.id.ll_gouwu -> {
                if (act.token==""){
                    act.onIntent(LoginActivity::class.java)
                } else {
                    act.onIntent(HistoryActivity::class.java)
                }
            }
            R.id.ll_customer -> {
                if (act.token==""){
                    act.onIntent(LoginActivity::class.java)
                } else {
                    // Position 3 is passed to HostActivity for the customer button and 0 for home;
                    // HostActivity reads this extra.
                    val mIntent = Intent(act, HostActivity::class.java)
                    mIntent.putExtra("position",3)
                    act.startActivity(mIntent)
                }
            }
            R.id.ll_home -> {
                if (act.token==""){
                    act.onIntent(LoginActivity::class.java)
                } else {
                    val mIntent = Intent(act, HostActivity::class.java)
                    mIntent.putExtra("position",0)
                    act.startActivity(mIntent)
                }
            }
        }
    }

}
