/*
 * Implements the RecyclerView child attach and detach callbacks with empty bodies, so registering
 * this listener has no effect.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewAttachListener : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }

}
