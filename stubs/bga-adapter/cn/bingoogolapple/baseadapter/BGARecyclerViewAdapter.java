// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): a working RecyclerView adapter; only the members this app calls.
package cn.bingoogolapple.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of models: every row inflates the layout given to the constructor, subclasses
 * register child click views in setItemChildListener and bind a row in fillData.
 */
public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<BGARecyclerViewHolder> {
    protected final int mDefaultItemLayoutId;
    protected Context mContext;
    protected List<M> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected BGAOnItemChildClickListener mOnItemChildClickListener;
    protected BGAOnItemChildLongClickListener mOnItemChildLongClickListener;

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int defaultItemLayoutId) {
        mRecyclerView = recyclerView;
        mContext = recyclerView == null ? null : recyclerView.getContext();
        mDefaultItemLayoutId = defaultItemLayoutId;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public BGARecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(mDefaultItemLayoutId, parent, false);
        BGARecyclerViewHolder holder = new BGARecyclerViewHolder(this, mRecyclerView != null ? mRecyclerView : parent, itemView);
        setItemChildListener(holder.getViewHolderHelper(), viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BGARecyclerViewHolder viewHolder, int position) {
        fillData(viewHolder.getViewHolderHelper(), position, getItem(position));
    }

    /** Called once per created row: register child views with helper.setItemChildClickListener(id). */
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    public M getItem(int position) {
        return mData.get(position);
    }

    public List<M> getData() {
        return mData;
    }

    /** Shows the given list, kept by reference when it is an ArrayList (else copied into one); null shows nothing. */
    public void setData(List<M> data) {
        mData = data instanceof ArrayList ? data : (data != null ? new ArrayList<>(data) : new ArrayList<M>());
        notifyDataSetChangedWrapper();
    }

    public void addNewData(List<M> data) {
        if (data == null || data.isEmpty()) return;
        mData.addAll(0, data);
        notifyItemRangeInserted(0, data.size());
    }

    public void addMoreData(List<M> data) {
        if (data == null || data.isEmpty()) return;
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void addItem(int position, M model) {
        mData.add(position, model);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChangedWrapper();
    }

    public void notifyDataSetChangedWrapper() {
        notifyDataSetChanged();
    }

    public void notifyItemChangedWrapper(int position) {
        notifyItemChanged(position);
    }

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(BGAOnItemChildLongClickListener listener) {
        mOnItemChildLongClickListener = listener;
    }
}
