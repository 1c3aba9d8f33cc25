/*
 * Shows book entries, each a JSONObject, as logo images in a RecyclerView that seems endless. Any
 * non-empty list reports a huge item count, and binding folds each position back onto the list.
 * Tapping a logo opens BookReadActivity with the entry's "id" and "name" as extras.
 */
package com.velvaro.yunshanwu.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.read.BookReadActivity;
import com.velvaro.yunshanwu.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoBookAdapter extends RecyclerView.Adapter<AutoBookAdapter.PageViewHolder> {


    private ArrayList<JSONObject> pages;
    private final Context context;

    public AutoBookAdapter(Context context, ArrayList<JSONObject> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scripture, viewGroup, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // Positions past the end wrap: with 3 pages, position 7 binds page 7 % 3 = 1.
        if(position > (pages.size() - 1)) {
            position %= pages.size();
        }
        try {
            // A missing "logoImg" key throws JSONException, which is printed and leaves the image
            // unloaded.
            ImageUtil.getInstance().loadImage(context, holder.iv_logo, pages.get(position).getString("logoImg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click lambda needs an effectively final copy, since position may be reassigned
        // above.
        final int index = position;
        holder.iv_logo.setOnClickListener(v->{
            try {
                Bundle bundle = new Bundle();
                    bundle.putInt("id", pages.get(index).getInt("id"));
                    bundle.putString("name", pages.get(index).getString("name"));
                Intent intent = new Intent(context, BookReadActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_logo;

        public PageViewHolder(View view) {
            super(view);
            iv_logo = view.findViewById(R.id.iv_logo);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports zero items, so the modulo in binding never divides by zero.
        return pages.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public void addMoreData(List<JSONObject> list){
        pages.addAll(pages.size(), list);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<JSONObject> list){
        // Empties the old list object, which a caller still holding it will also see, then adopts
        // the new one without notifying the view.
        pages.clear();
        this.pages = list;
    }
    public List<JSONObject> getData(){
        return pages;
    }


}
