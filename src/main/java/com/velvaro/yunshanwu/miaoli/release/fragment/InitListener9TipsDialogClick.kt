package com.velvaro.yunshanwu.miaoli.release.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DynamicOpenDialog

// 动态可见性
@SuppressLint("SetTextI18n")
internal class InitListener9TipsDialogClick(private val fragment: AddDynamicFragment) :
    DynamicOpenDialog.OnClick {
    override fun click(view: View) {
        // Private sets open to 1 with a closed lock. Open sets 0 with an open lock. Any other
        // view leaves the state unchanged.
        if (view.id == R.id.ll_private) {
            fragment.is_open = 1
            fragment.requireView().findViewById<ImageView>(R.id.iv_open)
                .setImageResource(R.drawable.lock_close)
            fragment.requireView().findViewById<TextView>(R.id.tv_open).text = "仅自己可见"
        } else if (view.id == R.id.ll_open) {
            fragment.is_open = 0
            fragment.requireView().findViewById<ImageView>(R.id.iv_open)
                .setImageResource(R.drawable.lock_open)
            fragment.requireView().findViewById<TextView>(R.id.tv_open).text = "公开可见"
        }
    }
}
