package com.velvaro.yunshanwu.utils.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet fragment that inflates getLayoutRes(), hands the view to bindView and reports the
 * sheet's state and slide offset to an IBehaviorChanged. It opens fully expanded, and dragging it
 * down closes it.
 */
abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    interface IBehaviorChanged {
        fun changedState(bottomSheet: View?, state: Int)
        fun changedOffset(bottomSheet: View?, slideOffset: Float)
    }

    private var behaviorChanged: IBehaviorChanged? = null

    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            behaviorChanged?.changedState(bottomSheet, newState)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            behaviorChanged?.changedOffset(bottomSheet, slideOffset)
        }
    }

    abstract fun getLayoutRes(): Int

    abstract fun bindView(v: View)

    open fun getCancelOutside(): Boolean = true

    open fun getDimAmount(): Float = 0.5f

    /**
     * May be set after show(): the sheet reads it on every callback.
     */
    fun setBehaviorChanged(behaviorChanged: IBehaviorChanged?) {
        this.behaviorChanged = behaviorChanged
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(getLayoutRes(), container, false)
        bindView(v)
        return v
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(getCancelOutside())
        dialog.window?.setDimAmount(getDimAmount())
        val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        // The content draws its own (rounded) background.
        sheet.setBackgroundColor(Color.TRANSPARENT)
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.removeBottomSheetCallback(sheetCallback)
        behavior.addBottomSheetCallback(sheetCallback)
    }
}
