/*
 * Feeds an auto-scrolling RecyclerView with cards built from JSON entries, each showing openName
 * behind a fixed label, a rounded image whose URL is Apps.imgIP plus itemImg, and an out-of-stock
 * marker. With more than three entries the adapter reports Integer.MAX_VALUE items and maps every
 * position back with position % size, so the list seems endless and wraps around. With three or
 * fewer entries each one is shown once. A tap on a card passes the wrapped index to the listener
 * set through setOnItemClickListener.
 */
package com.velvaro.yunshanwu.miaoli.newyear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.app.Apps;
import com.velvaro.yunshanwu.utils.ImageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoMarketMainAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<JSONObject> listBeans;
    private OnItemClickListener onItemClickListener;
    public AutoMarketMainAdapter(Context context, ArrayList<JSONObject> mUsVerses) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up here once the
        // caller notifies the adapter.
        listBeans = mUsVerses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_main,parent,false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tvName = view.findViewById(R.id.tv_name);
        viewHolder.imgHead = view.findViewById(R.id.iv_head);
        viewHolder.tvPrice = view.findViewById(R.id.tv_price);
        viewHolder.RlAll = view.findViewById(R.id.relative_all);
        viewHolder.ivBuhuo = view.findViewById(R.id.iv_buhuo);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Each read wraps the adapter position onto the list. For example, with 5 entries,
            // position 12 reads entry 2.
            viewHolder.tvName.setText("加持寺院："+listBeans.get(position%listBeans.size()).getString("openName"));
            // The name is always set, but the image and the stock marker are only updated when a
            // context was given.
            if (context != null) {
                ImageUtil.getInstance().loadCustRoundCircleImage2(context, viewHolder.imgHead, Apps.imgIP + listBeans.get(position%listBeans.size()).getString("itemImg"));
                // A stocksNum of 0 or below shows the marker, and any positive count hides it.
                if (listBeans.get(position%listBeans.size()).getInt("stocksNum") > 0) {
                    viewHolder.ivBuhuo.setVisibility(View.GONE);
                } else {
                    viewHolder.ivBuhuo.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The listener is called without a null check, so setOnItemClickListener must run before
        // any card can be tapped. The reported index is the wrapped one, from 0 to size - 1.
        viewHolder.RlAll.setOnClickListener((v) -> {
            onItemClickListener.onItemClick(position%listBeans.size());
        });
    }

    @Override
    public int getItemCount() {
        // For example, 4 entries report Integer.MAX_VALUE items, while 3 entries report 3. An
        // empty list reports 0, so onBindViewHolder never computes position % 0.
        if (listBeans.size() > 3) {
            return Integer.MAX_VALUE;
        }else {
            return listBeans.size();
        }

    }

    /**
     * The views are found once in onCreateViewHolder and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgHead,ivBuhuo;
        TextView tvPrice;
        RelativeLayout RlAll;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
