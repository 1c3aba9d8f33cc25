/*
 * Shows the shop view for a user identity, making the ll_change row visible and passing its clicks
 * to the parent PersonFragment's changeIdentity; updateData only logs the data it receives.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.PersonFragment

class UserShopFragment : ProFragment() {
    override fun initData() {}
    override fun initView() {}
    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
        // The parent must be a PersonFragment, or the cast throws when the row is tapped.
        requireView().findViewById<LinearLayout>(R.id.ll_change)
            .setOnClickListener { (parentFragment as PersonFragment).changeIdentity() }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    fun updateData(data: String) {
        Log.e("eeee", "updateData: $data")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_shop
    }

    override fun processLogic(savedInstanceState: Bundle?) {}
}
