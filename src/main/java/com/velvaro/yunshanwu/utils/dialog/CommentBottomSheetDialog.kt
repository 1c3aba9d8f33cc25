package com.velvaro.yunshanwu.utils.dialog

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager

/**
 * 视频评论弹层：调用方给出布局和 ViewListener，在 ViewListener 里找到并绑定评论列表。
 * No dimming, so the video above the sheet stays visible.
 */
class CommentBottomSheetDialog : BaseBottomSheetDialog() {

    fun interface ViewListener {
        fun bindView(v: View)
    }

    private var manager: FragmentManager? = null
    @LayoutRes
    private var layoutId = 0
    private var cancelOutside = true
    private var viewListener: ViewListener? = null

    fun setFragmentManager(fm: FragmentManager): CommentBottomSheetDialog {
        manager = fm
        return this
    }

    fun setLayoutRes(@LayoutRes layoutRes: Int): CommentBottomSheetDialog {
        layoutId = layoutRes
        return this
    }

    fun setCancelOutside(cancel: Boolean): CommentBottomSheetDialog {
        cancelOutside = cancel
        return this
    }

    fun setViewListener(listener: ViewListener): CommentBottomSheetDialog {
        viewListener = listener
        return this
    }

    fun show(): CommentBottomSheetDialog {
        show(manager!!, "CommentBottomSheetDialog")
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system restores the sheet after rotation or process death without the listener that
        // only its screen sets, so a restored sheet inflates its saved layout and closes.
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layoutId")
            dismissAllowingStateLoss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("layoutId", layoutId)
    }

    override fun getLayoutRes(): Int = layoutId

    override fun getCancelOutside(): Boolean = cancelOutside

    override fun getDimAmount(): Float = 0f

    override fun bindView(v: View) {
        viewListener?.bindView(v)
    }
}
