/*
 * Shows book pages in a RecyclerView, one page_layout item per NovelContentPage, with the page
 * text, a shared text size, and a title that is visible only on the first page of a chapter. Every
 * bind also reports the page and its chapter id to an optional PageListener. The page list is the
 * caller's own list object, edited in place by prepend, append and resize calls that each refresh
 * the whole adapter, while setData swaps the list without refreshing.
 */
package com.velvaro.yunshanwu.read;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.R;

import java.util.ArrayList;
import java.util.List;

public class ReadPageAdapter extends RecyclerView.Adapter<ReadPageAdapter.PageViewHolder> {

    private final Context context;
    private PageListener pageListener;
    private ArrayList<NovelContentPage> pages=new ArrayList<>();

    public ReadPageAdapter(Context context, ArrayList<NovelContentPage> pageContent) {
        this.context = context;
        // The list passed in is kept by reference, so later changes made through this adapter show
        // in the caller's list too.
        this.pages = pageContent;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface PageListener  {
        //在页面加载完成后，用TextView计算。
        void onPageSplitDone(NovelContentPage page,int chapter_id);

    }

    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(context).inflate(R.layout.page_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {

            NovelContentPage page = pages.get(position);
            holder.tv_content.setText(page.getPage_content());
            holder.tv_content.setTextSize(page.getTextSize());

            // The title is drawn one unit larger than the body text.
            holder.tv_id.setTextSize(page.getTextSize()+1);
            if(page.isFirstPage()){
                holder.tv_id.setVisibility(View.VISIBLE);
                holder.tv_id.setText(String.valueOf(page.getTitle()));
            }
            else
                holder.tv_id.setVisibility(View.GONE);

            // Called on every bind, including rebinds of a page already shown, so the listener may
            // see the same page many times.
            if(pageListener!=null)

            pageListener.onPageSplitDone(page, page.getBelong_to_chapID());

    }

    // payloads：做进一步更新
    public void onUpdateHolder(PageViewHolder holder, int position,ArrayList<NovelContentPage> payloads){

        Log.e("toby", "onUpdateHolder: " );
        NovelContentPage page = pages.get(position);
        holder.tv_content.setText(page.getPage_content());
        holder.tv_content.setTextSize(page.getTextSize());
        holder.tv_id.setTextSize(page.getTextSize()+1);
        if(page.isFirstPage()){
            holder.tv_id.setVisibility(View.VISIBLE);
            holder.tv_id.setText(String.valueOf(page.getTitle()));
        }
        else
            holder.tv_id.setVisibility(View.GONE);

    }


    public void addNewData(List<NovelContentPage> data) {   //插入到列表开头
        // Inserting at index 0 shifts every existing position, and the full refresh rebinds
        // everything.
        pages.addAll(0, data);
        notifyDataSetChanged();

    }

    public void setSize(float textSize) {   //把textsize设置到所有页面上，下次页面进来时，textsize就会正确显示。
        for(int i=0;i<pages.size();i++){
            // Stored on each page, so the size applies the next time a page is bound.
            pages.get(i).setTextSize(textSize);
        }
        notifyDataSetChanged();
    }

    public void addMoreData(List<NovelContentPage>  data)  {  //追加到列表末尾
        // 数据添加至集合
        pages.addAll( pages.size(), data);
        notifyDataSetChanged();      // 通知适配器更新数据

    }

    public void setData(ArrayList<NovelContentPage> data) {
        // Empties the previous list object first, unless it is the list passed in, so anyone still
        // holding it sees it empty. No notify is sent here.
        if (pages != data)
            pages.clear();
        // The caller must call notifyDataSetChanged afterwards for the view to reflect the new
        // list.
        pages=data;
    }

    @Override
    public int getItemCount() {
        return pages.size() ;
    }

    public List<NovelContentPage> getData() {
        // Returns the live list, not a copy.
        return pages;
    }


    static class PageViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_content;
        public TextView tv_id;
        public RelativeLayout mContainer;


        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title view is the only view a bind hides or shows.
            tv_id=itemView.findViewById(R.id.page_title);
            tv_content=itemView.findViewById(R.id.page_content);
            mContainer =itemView.findViewById(R.id.card_container);
        }
    }
}
