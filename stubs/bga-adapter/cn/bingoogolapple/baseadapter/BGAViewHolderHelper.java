// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): a working RecyclerView adapter; only the members this app calls.
package cn.bingoogolapple.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Finds (and caches) a row's views and forwards child clicks to the adapter's listeners with the row's position. */
public class BGAViewHolderHelper implements View.OnClickListener, View.OnLongClickListener {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final BGARecyclerViewAdapter<?> mAdapter;
    private final ViewGroup mParent;
    private final RecyclerView.ViewHolder mHolder;

    public BGAViewHolderHelper(BGARecyclerViewAdapter<?> adapter, ViewGroup parent, RecyclerView.ViewHolder holder) {
        mAdapter = adapter;
        mParent = parent;
        mHolder = holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mHolder.itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public BGAViewHolderHelper setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BGAViewHolderHelper setTextColor(int viewId, int color) {
        getTextView(viewId).setTextColor(color);
        return this;
    }

    public BGAViewHolderHelper setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public void setItemChildClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) view.setOnClickListener(this);
    }

    public void setItemChildLongClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = mHolder.getBindingAdapterPosition();
        if (mAdapter.mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            mAdapter.mOnItemChildClickListener.onItemChildClick(mParent, v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = mHolder.getBindingAdapterPosition();
        if (mAdapter.mOnItemChildLongClickListener != null && position != RecyclerView.NO_POSITION) {
            return mAdapter.mOnItemChildLongClickListener.onItemChildLongClick(mParent, v, position);
        }
        return false;
    }
}
