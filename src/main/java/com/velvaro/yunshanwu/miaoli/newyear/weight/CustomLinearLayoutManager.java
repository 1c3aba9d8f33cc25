package com.velvaro.yunshanwu.miaoli.newyear.weight;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that brings its target position to the top of the list (MarketingListAct's rolling join list).
 * fast false scrolls slowly enough to be seen as a roll.
 */
public class CustomLinearLayoutManager extends LinearSmoothScroller {
    private final boolean fast;

    public CustomLinearLayoutManager(Context context, boolean fast) {
        super(context);
        this.fast = fast;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return (fast ? 25f : 200f) / displayMetrics.densityDpi;
    }
}
