/*
 * Shows a few thumbnails of a larger set and reports clicks against the full set. setData holds
 * the shown subset, while mAllData holds every picture. overlayText compares their sizes to put a
 * "+N" label on the last shown cell. Every delegate callback receives all(), which falls back to
 * the shown list while no full list has been given. position still indexes the shown cells even
 * when models is the full list.
 */
package com.velvaro.yunshanwu.utils.bga;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 评价列表里的缩略图九宫格：setData 给出显示的几张，setAllData 给出全部图片；
 * 全部多于显示时，最后一格盖上“+剩余张数”。点击传给 Delegate 的 models 是全部图片。
 */
public class BGASortableNinePhotoLayout1 extends NinePhotoGridLayout<String> {
    private Delegate mDelegate;
    /**
     * Stays empty until setAllData is called. An empty list means no overlay, and all() then uses
     * the shown data.
     */
    private ArrayList<String> mAllData = new ArrayList<>();

    public BGASortableNinePhotoLayout1(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout1(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setAllData(ArrayList<String> allData) {
        // null is replaced by a new empty list, so the size and isEmpty checks below never meet
        // null.
        mAllData = allData != null ? allData : new ArrayList<String>();
        // Overlay text is computed at bind time from mAllData, so rebinding the current shown list
        // is what makes the "+N" label appear or change.
        setData(getData());
    }

    private ArrayList<String> all() {
        return mAllData.isEmpty() ? getData() : mAllData;
    }

    @Override
    protected String overlayText(int position) {
        // Example: 9 pictures in all and 3 shown gives more = 6, so the cell at position 2 reads
        // "+6". When the full list is no longer than the shown one, every cell gets null and shows
        // no label.
        int more = mAllData.size() - getData().size();
        return more > 0 && position == getData().size() - 1 ? "+" + more : null;
    }

    @Override
    protected String imagePath(String model) {
        return model;
    }

    @Override
    protected void onAddClick(View view, int position) {
        if (mDelegate != null) mDelegate.onClickAddNinePhotoItem(this, view, position, all());
    }

    @Override
    protected void onDeleteClick(View view, int position, String model) {
        if (mDelegate != null) mDelegate.onClickDeleteNinePhotoItem(this, view, position, model, all());
    }

    @Override
    protected void onPhotoClick(View view, int position, String model) {
        if (mDelegate != null) mDelegate.onClickNinePhotoItem(this, view, position, model, all());
    }

    @Override
    protected void onExchanged(int fromPosition, int toPosition) {
        if (mDelegate != null) mDelegate.onNinePhotoItemExchanged(this, fromPosition, toPosition, all());
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout1 sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout1 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout1 sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout1 sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
