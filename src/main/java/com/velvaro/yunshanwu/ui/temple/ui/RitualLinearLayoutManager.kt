package com.velvaro.yunshanwu.ui.temple.ui

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The offerings list of RitualDetailAct lies inside the page's scroll view, so the list itself does not scroll.
 */
class RitualLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean = false
}
