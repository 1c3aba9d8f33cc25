/*
 * Shows JSON records as item_read rows on the project's own BaseAdapter. It inflates and caches
 * the row views in VH, then fills the title and the HTML-rendered content. It hands every row the
 * one click listener given at construction, which identifies the tapped row through the position
 * stored in the view tag.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.library.weight.font.RegularTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.BaseAdapter

import org.json.JSONObject

class ReadBookAdapter(context: Context, list: ArrayList<JSONObject>, click: View.OnClickListener) : BaseAdapter<JSONObject>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_read, parent, false)
        return VH(view)
    }

    /**
     * The list is indexed directly by position, so it must hold at least as many entries as the
     * adapter reports.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val obj = list[position]
        vh.tv_title.text = obj.getString("title")
        vh.tv_content.text = Html.fromHtml(obj.getString("content"))
        // The single shared listener tells rows apart by this tag; the third row, for example,
        // carries tag 2.
        vh.linear_all.tag = position
        vh.linear_all.setOnClickListener(click)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    /**
     * Looks up the three views once per inflated row, so binding only assigns values.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title = view.findViewById<RegularTextView>(R.id.tv_title)
        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        val linear_all = view.findViewById<LinearLayout>(R.id.linear_all)

    }
}
