/*
 * Supplies an endlessly repeating list of rows built from JSON entries. Each row shows an image
 * from itemImg, the nickName followed by fixed text, and a goodsName. getItemCount reports
 * Integer.MAX_VALUE for any non-empty list, and onBindViewHolder wraps each position with position
 * % size, so the rows cycle through the entries in order. The row views are looked up once in
 * onCreateViewHolder and kept on the ViewHolder.
 */
package com.velvaro.yunshanwu.miaoli.newyear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.utils.ImageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoMarketUserAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<JSONObject> listBeans;
    private OnItemClickListener onItemClickListener;
    public AutoMarketUserAdapter(Context context, ArrayList<JSONObject> mUsVerses) {
        this.context = context;
        // The list is held by reference, and getItemCount checks it on every call. If the caller
        // adds the first entry and notifies the adapter, the count jumps from 0 to
        // Integer.MAX_VALUE.
        listBeans = mUsVerses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_user,parent,false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_user_head = (ImageView)view.findViewById(R.id.iv_user_head);
        viewHolder.tv_nickname = (TextView)view.findViewById(R.id.tv_nickname);
        viewHolder.tv_goods_name = (TextView)view.findViewById(R.id.tv_goods_name);
        viewHolder.ll_user_bg = (LinearLayout) view.findViewById(R.id.ll_user_bg);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // Each position wraps onto the list. For example, with 3 entries, positions 0 to 5
            // read entries 0, 1, 2, 0, 1, 2. A missing itemImg, nickName or goodsName key is
            // rethrown as an unchecked exception.
            ImageUtil.getInstance().loadImage(context, viewHolder.iv_user_head, listBeans.get(position % listBeans.size()).getString("itemImg"));
            viewHolder.tv_nickname.setText(listBeans.get(position % listBeans.size()).getString("nickName") + "正在恭请");
            viewHolder.tv_goods_name.setText(listBeans.get(position % listBeans.size()).getString("goodsName"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getItemCount() {
        // The count is 0 while listBeans is empty, so items are only bound when there is at
        // least one entry. Otherwise position % 0 would throw ArithmeticException.
        return listBeans.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * ll_user_bg is the child that AutoPollMarketUserRecyclerView finds by id and fades in on the
     * last visible row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_user_head;
        TextView tv_nickname, tv_goods_name;
        LinearLayout ll_user_bg;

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
