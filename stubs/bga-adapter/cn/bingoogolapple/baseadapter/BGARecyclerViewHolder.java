// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): a working RecyclerView adapter; only the members this app calls.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BGARecyclerViewHolder extends RecyclerView.ViewHolder {
    protected final BGAViewHolderHelper mViewHolderHelper;

    public BGARecyclerViewHolder(BGARecyclerViewAdapter<?> adapter, ViewGroup parent, View itemView) {
        super(itemView);
        mViewHolderHelper = new BGAViewHolderHelper(adapter, parent, this);
    }

    public BGAViewHolderHelper getViewHolderHelper() {
        return mViewHolderHelper;
    }
}
