/*
 * Adapts the shared grid to uploaded Photo objects and builds it editable, so the plus cell,
 * delete badges and long-press reordering are on from construction. Each photo is shown through
 * its path field. Add, delete, tap and move events go to the Delegate with the live list from
 * getData(). Tapping a badge removes nothing by itself; the grid shrinks only through removeItem
 * or setData.
 */
package com.velvaro.yunshanwu.utils.bga;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * 发布、举报、反馈页的上传图片九宫格：元素是已上传的 Photo（path 为服务器相对路径）。
 * 默认可编辑：“+”格、删除角标、长按拖动排序，最多 9 张（setMaxItemCount 可改）。
 */
public class DynimicBGASortableNinePhotoLayout extends NinePhotoGridLayout<Photo> {
    private Delegate mDelegate;

    public DynimicBGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public DynimicBGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        // true turns editing, the plus cell and sorting on together. With the base limit of 9, the
        // plus cell disappears once nine photos are present.
        super(context, attrs, true);
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected String imagePath(Photo model) {
        // The path goes to the image loader as it is. Every list entry must be non-null, since a
        // null model is dereferenced here.
        return model.path;
    }

    @Override
    protected void onAddClick(View view, int position) {
        // position equals the current photo count, which is the index a new photo would take at
        // the end.
        if (mDelegate != null) mDelegate.onClickAddNinePhotoItem(this, view, position, getData());
    }

    @Override
    protected void onDeleteClick(View view, int position, Photo model) {
        if (mDelegate != null) mDelegate.onClickDeleteNinePhotoItem(this, view, position, model, getData());
    }

    @Override
    protected void onPhotoClick(View view, int position, Photo model) {
        if (mDelegate != null) mDelegate.onClickNinePhotoItem(this, view, position, model, getData());
    }

    @Override
    protected void onExchanged(int fromPosition, int toPosition) {
        if (mDelegate != null) mDelegate.onNinePhotoItemExchanged(this, fromPosition, toPosition, getData());
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(DynimicBGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<Photo> models);

        void onClickDeleteNinePhotoItem(DynimicBGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, Photo model, ArrayList<Photo> models);

        void onClickNinePhotoItem(DynimicBGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, Photo model, ArrayList<Photo> models);

        void onNinePhotoItemExchanged(DynimicBGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<Photo> models);
    }
}
