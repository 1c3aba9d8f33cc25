/*
 * Linear layout manager that reports a child's height from its own measurement and margins.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {
    @Override
    public int getDecoratedMeasuredHeight(View child) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)child
                .getLayoutParams();
        // Adds the child's measured height to its top and bottom margins. Item decoration insets
        // are not included.
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }
    public CustomLayoutManager(Context context) {
        super(context);
    }
}
