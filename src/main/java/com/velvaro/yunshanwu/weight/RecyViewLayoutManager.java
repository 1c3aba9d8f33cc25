/*
 * One-page-at-a-time snapping is added to a LinearLayoutManager by attaching a PagerSnapHelper
 * while attached to a window. A child attach listener reports the first page and every detached
 * page, taking the direction from mDrift, which the two scroll overrides update on each scroll
 * step. When scrolling settles, the snapped view's position is compared with mCurrentPosition to
 * report a new page. onInitComplete is sent only if the listener is already set when a lone child
 * attaches.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that pages one full-screen item at a time (short-video list) and reports
 * page changes to an OnRecyViewListener.
 */
public class RecyViewLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnRecyViewListener mOnViewPagerListener;
    /** Sign of the last scroll: positive when moving towards later items. */
    private int mDrift;
    /**
     * This stays NO_POSITION until a page is recorded, so the first settle counts as a change
     * unless onInitComplete already recorded that page.
     */
    private int mCurrentPosition = RecyclerView.NO_POSITION;
    private boolean mInitReported;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // The first page laid out after attaching counts as the initial page.
                    if (mOnViewPagerListener != null && !mInitReported && getChildCount() == 1) {
                        mInitReported = true;
                        mCurrentPosition = getPosition(view);
                        mOnViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (mOnViewPagerListener != null) {
                        // Because the test is mDrift >= 0, a detach before any scroll (drift 0)
                        // counts as forward.
                        mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
                    }
                }
            };

    public RecyViewLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnRecyViewListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Reset on each attach so a list re-attached to a window reports its first page again.
        mInitReported = false;
        // Snapping makes each fling or drag settle on a single item.
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        // Detaching the helper removes its fling and scroll listeners from the view.
        mPagerSnapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Pages are reported only once scrolling stops, not during a drag or fling.
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null) {
            return;
        }
        // For PagerSnapHelper this is the child whose centre is nearest the list's centre, which
        // is the page the list settled on.
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // A drag that springs back to the same page is not a page change.
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            // Example: with 10 items, settling on position 9 passes isBottom as true.
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A positive dy moves the content towards later items in this non-reversed layout; the
        // value is kept for the next detach.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
