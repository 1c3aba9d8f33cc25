// Stand-in for GridViewPager (com.yhy.gvp): the cell adapter; only the members this app calls.
package com.yhy.gvp.adapter;

import android.view.View;

import java.util.List;

public abstract class GVPAdapter<T> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    private final int layoutId;
    private final List<T> data;
    private OnItemClickListener<T> onItemClickListener;

    public GVPAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    /** Fills one cell view for the item at position (over all pages). */
    public abstract void bind(View view, int position, T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public List<T> getData() {
        return data;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }
}
