/*
 * Global layout listener that checks the window's visible frame on each layout pass and, when the
 * soft keyboard looks down, hides recyclerTop and shows iv_choose_image, iv_huati and rl_open.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R

// 获取屏幕的高度
internal class InitListenerGlobalLayout(
    private val rootView: View,
    private val fragment: AddDynamicFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    private var screenHeight = -1

    override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val heightDifference = rootView.rootView.height - rect.bottom

        // The threshold is 15% of the root height seen on the previous pass, e.g. 2000 px gives
        // 300, so a 50 px gap counts as down; on the first pass screenHeight is -1, so any gap of
        // 0 or more counts as up.
        val keyboardIsUp = heightDifference > screenHeight * 0.15
        if (!keyboardIsUp) {
            fragment.requireView().findViewById<RecyclerView>(R.id.recyclerTop).visibility =
                View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_choose_image).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.iv_huati).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.rl_open).visibility =
                View.VISIBLE
        }
        screenHeight = rootView.rootView.height
    }
}
