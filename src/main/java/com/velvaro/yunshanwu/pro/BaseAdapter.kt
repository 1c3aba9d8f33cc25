package com.velvaro.yunshanwu.pro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Plain RecyclerView adapter over a list, with one click listener shared by all rows. Full binds go
 * to onBindViewHolder(holder, position), payload binds to onUpdateHolder.
 */
abstract class BaseAdapter<T>(
    val context: Context,
    val list: ArrayList<T>,
    val click: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return onCreateView(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            onUpdateHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = list.size
}
