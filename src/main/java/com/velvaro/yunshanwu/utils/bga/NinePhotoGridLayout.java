/*
 * Holds one mutable list of models and one adapter. Each setter that changes what cells show calls
 * notifyDataSetChanged, while drag reordering moves list items in place and reports them with
 * notifyItemMoved. Adapter positions below the list size are pictures, and the position equal to
 * the list size is the plus cell whenever showPlus() holds. isPlus and the p < mData.size() checks
 * keep that cell from being treated as a model. The drag callback reads the same flags as binding
 * does, so switching them takes effect on the next touch.
 */
package com.velvaro.yunshanwu.utils.bga;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.utils.ImageUtil;

import java.util.ArrayList;

/**
 * Shared grid behind the nine-photo layouts: square thumbnails in three columns, a "+" cell while
 * more may be added, a delete badge per picture when editable, and long-press drag to reorder when
 * sortable. The list given to setData is kept (not copied), so removeItem also shrinks the caller's
 * list. Subclasses say how a model becomes an image path and forward clicks to their delegate.
 */
public abstract class NinePhotoGridLayout<M> extends RecyclerView {
    private static final int COLUMNS = 3;

    private ArrayList<M> mData = new ArrayList<>();
    /**
     * Limit on pictures before the plus cell hides. Lowering it below the current count hides the
     * plus cell but removes no pictures.
     */
    private int mMaxItemCount = 9;
    private boolean mEditable;
    private boolean mPlusEnable;
    private boolean mSortable;
    private final GridAdapter mAdapter = new GridAdapter();
    /**
     * Screen density read once, used to turn dp values for padding, badge size and the dashed
     * border into pixels.
     */
    private final float mDp;

    public NinePhotoGridLayout(Context context, AttributeSet attrs, boolean editableByDefault) {
        super(context, attrs);
        mDp = getResources().getDisplayMetrics().density;
        mEditable = editableByDefault;
        mPlusEnable = editableByDefault;
        mSortable = editableByDefault;
        // Three columns, so a new row starts after every third cell. Nested scrolling is off so
        // the grid does not take part in a scrolling parent's nested scroll.
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setNestedScrollingEnabled(false);
        setAdapter(mAdapter);
        // The helper is attached once. Whether a drag may start is decided on each touch by
        // DragCallback from the current flags.
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
    }

    protected abstract String imagePath(M model);

    protected abstract void onAddClick(View view, int position);

    protected abstract void onDeleteClick(View view, int position, M model);

    protected abstract void onPhotoClick(View view, int position, M model);

    protected abstract void onExchanged(int fromPosition, int toPosition);

    /** Text drawn over the cell at position (e.g. a "more" count), or null. */
    protected String overlayText(int position) {
        return null;
    }

    public void setData(ArrayList<M> data) {
        // null becomes a new empty list, so size and get calls elsewhere never meet null.
        mData = data != null ? data : new ArrayList<M>();
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<M> getData() {
        return mData;
    }

    /** Number of pictures (the "+" cell not counted). */
    public int getItemCount() {
        return mData.size();
    }

    public void removeItem(int position) {
        // Positions out of range are ignored rather than thrown. The whole adapter is refreshed
        // because dropping below the limit can bring the plus cell back.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        mAdapter.notifyDataSetChanged();
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        mAdapter.notifyDataSetChanged();
    }

    public boolean getPlusEnable() {
        return mPlusEnable;
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        mAdapter.notifyDataSetChanged();
    }

    public boolean getSortable() {
        return mSortable;
    }

    public void setSortable(boolean sortable) {
        // No refresh is needed, because this flag only affects touch handling, which DragCallback
        // reads when a drag starts.
        mSortable = sortable;
    }

    private boolean showPlus() {
        // Example: editable, plus enabled, limit 9 and 8 pictures gives a plus cell at position 8.
        // With 9 pictures there is no plus cell.
        return mEditable && mPlusEnable && mData.size() < mMaxItemCount;
    }

    private boolean isPlus(int adapterPosition) {
        return showPlus() && adapterPosition == mData.size();
    }

    /** A cell as tall as it is wide. */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec for both dimensions makes each cell's height equal its column
            // width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class GridAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // The extra slot is the plus cell, counted only while showPlus() holds.
            return mData.size() + (showPlus() ? 1 : 0);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are built in code in a fixed child order: image at 0, overlay text at 1,
            // delete badge at 2. onBindViewHolder finds the children by these indices, so the
            // order must not change.
            int pad = (int) (3 * mDp);
            SquareLayout cell = new SquareLayout(parent.getContext());
            cell.setPadding(pad, pad, pad, pad);
            cell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView overlay = new TextView(parent.getContext());
            overlay.setGravity(Gravity.CENTER);
            overlay.setTextColor(Color.WHITE);
            overlay.setTextSize(15);
            cell.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView delete = new TextView(parent.getContext());
            delete.setText("×");
            delete.setGravity(Gravity.CENTER);
            delete.setTextColor(Color.WHITE);
            delete.setTextSize(14);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0x99000000);
            delete.setBackground(circle);
            int size = (int) (20 * mDp);
            cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView overlay = (TextView) cell.getChildAt(1);
            View delete = cell.getChildAt(2);
            // The plus cell reuses the same view type as pictures. Every property it sets is reset
            // in the picture branch below, so recycled views carry nothing over.
            if (isPlus(position)) {
                GradientDrawable box = new GradientDrawable();
                box.setColor(Color.parseColor("#F5F5F5"));
                box.setStroke((int) mDp, Color.parseColor("#DDDDDD"), 4 * mDp, 3 * mDp);
                box.setCornerRadius(4 * mDp);
                image.setImageDrawable(null);
                image.setBackground(box);
                overlay.setText("+");
                overlay.setTextColor(Color.parseColor("#999999"));
                overlay.setTextSize(32);
                overlay.setBackgroundColor(Color.TRANSPARENT);
                delete.setVisibility(GONE);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the list size, which is the index the next picture would get.
                        onAddClick(v, mData.size());
                    }
                });
                return;
            }
            M model = mData.get(position);
            image.setBackground(null);
            ImageUtil.getInstance().loadImage(getContext(), image, imagePath(model));
            String text = overlayText(position);
            overlay.setText(text);
            overlay.setTextColor(Color.WHITE);
            overlay.setTextSize(15);
            // Text gets a translucent dark backing so it stays readable over the photo. With no
            // text, the overlay stays clear.
            overlay.setBackgroundColor(text != null ? 0x66000000 : Color.TRANSPARENT);
            // The badge follows mEditable on every bind, so setEditable's full refresh shows or
            // hides it on all cells.
            delete.setVisibility(mEditable ? VISIBLE : GONE);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, because drags and
                    // removals shift cells without rebinding. NO_POSITION and the plus slot are
                    // ignored.
                    int p = holder.getAdapterPosition();
                    if (p != NO_POSITION && p < mData.size()) onDeleteClick(v, p, mData.get(p));
                }
            });
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p != NO_POSITION && p < mData.size()) onPhotoClick(v, p, mData.get(p));
                }
            });
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            // The plus cell can never be picked up, even while sorting is on.
            boolean canDrag = mEditable && mSortable && !isPlus(viewHolder.getAdapterPosition());
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(canDrag ? drag : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A single picture has nothing to swap with, so long-press drag needs at least two.
            return mEditable && mSortable && mData.size() > 1;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // The "+" cell stays last.
            if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
                return false;
            }
            // Removing and then inserting at to shifts the cells between them; for example, from 0
            // to 2 on [a,b,c] gives [b,c,a]. onMove runs for each target a drag crosses, so one
            // long drag reports several exchanges.
            mData.add(to, mData.remove(from));
            // notifyItemMoved is used instead of a full refresh so the dragged view stays in place
            // during the drag.
            mAdapter.notifyItemMoved(from, to);
            onExchanged(from, to);
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
        }
    }
}
