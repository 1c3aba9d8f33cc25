/*
 * Shows Music items (cover, title and artist) in a RecyclerView that scrolls without end by
 * wrapping positions onto the list. Clicks on any row go to one shared listener supplied through
 * setPageListener. Each row carries its wrapped list index as a tag so that listener can find the
 * item. addMoreData appends and refreshes, while setData swaps the list without a refresh.
 */
package com.velvaro.yunshanwu.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.bean.Music;
import com.velvaro.yunshanwu.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoSoundAdapter extends RecyclerView.Adapter<AutoSoundAdapter.PageViewHolder> {

    private ArrayList<Music> pages;
    private final Context context;

    /**
     * Shared by every row. Each holder keeps whichever listener was set when it was last bound, so
     * set it before items bind.
     */
    private View.OnClickListener OnClickListener;

    public void setPageListener(View.OnClickListener pageListener) {
        OnClickListener = pageListener;
    }


    public AutoSoundAdapter(Context context, ArrayList<Music> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_sound, viewGroup, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // With 4 items, position 9 becomes 9 % 4 = 1.
        if(position > (pages.size() - 1)) {
            position %= pages.size();
        }
        ImageUtil.getInstance().loadImage(context, holder.iv_cover_img, pages.get(position).getCoverPath());
        holder.tv_audio_name.setText(pages.get(position).getTitle());
        holder.tv_audio_writer.setText(pages.get(position).getArtist());
        // Stores the wrapped index, not the adapter position, so a listener reading getTag gets a
        // valid index into pages.
        holder.linear_all.setTag(position);
        holder.linear_all.setOnClickListener(OnClickListener);
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_cover_img;

        public TextView tv_audio_name;

        public TextView tv_audio_writer;

        public LinearLayout linear_all;

        public PageViewHolder(View view) {
            super(view);
            iv_cover_img = view.findViewById(R.id.iv_cover_img);
            tv_audio_name = view.findViewById(R.id.tv_audio_name);
            tv_audio_writer = view.findViewById(R.id.tv_audio_writer);
            linear_all = view.findViewById(R.id.linear_all);
        }
    }

    @Override
    public int getItemCount() {
        // Unless the list is empty, the count is effectively unbounded so scrolling keeps going.
        // Binding maps every position back into the list.
        return pages.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public void addMoreData(List<Music> list){
        pages.addAll(pages.size(), list);
        // Rebinds every row, so wrapped positions are recomputed against the longer list.
        notifyDataSetChanged();
    }

    public void setData(ArrayList<Music> list){
        pages.clear();
        this.pages = list;
    }
    public List<Music> getData(){
        // The live list is returned, not a copy.
        return pages;
    }
}
