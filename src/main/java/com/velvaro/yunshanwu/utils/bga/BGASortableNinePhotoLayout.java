/*
 * Adapts the shared photo grid to a list of path or address strings. Each add, delete, tap and
 * move event goes to the Delegate together with the live list from getData(). A delegate that
 * edits that list itself must then call setData or removeItem, because only those calls tell the
 * adapter to redraw. With no delegate set, every click and drag result is dropped without effect.
 */
package com.velvaro.yunshanwu.utils.bga;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 九宫格图片（地址或路径）。默认只展示：点击图片交给 Delegate（通常打开预览）；
 * setEditable / setPlusEnable 打开后显示删除角标和“+”格。
 */
public class BGASortableNinePhotoLayout extends NinePhotoGridLayout<String> {
    private Delegate mDelegate;

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        // Passing false starts the grid with editing, the plus cell and sorting all off. It only
        // shows pictures until setEditable, setPlusEnable or setSortable turn them on.
        super(context, attrs, false);
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected String imagePath(String model) {
        return model;
    }

    @Override
    protected void onAddClick(View view, int position) {
        if (mDelegate != null) mDelegate.onClickAddNinePhotoItem(this, view, position, getData());
    }

    @Override
    protected void onDeleteClick(View view, int position, String model) {
        if (mDelegate != null) mDelegate.onClickDeleteNinePhotoItem(this, view, position, model, getData());
    }

    @Override
    protected void onPhotoClick(View view, int position, String model) {
        if (mDelegate != null) mDelegate.onClickNinePhotoItem(this, view, position, model, getData());
    }

    @Override
    protected void onExchanged(int fromPosition, int toPosition) {
        if (mDelegate != null) mDelegate.onNinePhotoItemExchanged(this, fromPosition, toPosition, getData());
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
