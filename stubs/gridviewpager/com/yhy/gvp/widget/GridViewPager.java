// Stand-in for GridViewPager (com.yhy.gvp): a ViewPager whose pages hold the adapter's cells in a 2-row, 5-column grid; only the members this app calls.
package com.yhy.gvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yhy.gvp.adapter.GVPAdapter;

public class GridViewPager extends ViewPager {

    /**
     * Fixed at 2 rows by 5 columns here, and the AttributeSet constructor ignores any attributes,
     * whereas the library's GridViewPager takes its row and column counts from layout attributes.
     */
    private static final int ROWS = 2;
    private static final int COLUMNS = 5;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setGVPAdapter(final GVPAdapter<T> adapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int perPage = ROWS * COLUMNS;
                return (adapter.getData().size() + perPage - 1) / perPage;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int page) {
                View view = buildPage(adapter, page);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private <T> View buildPage(final GVPAdapter<T> adapter, int page) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        int first = page * ROWS * COLUMNS;
        int total = adapter.getData().size();
        for (int r = 0; r < ROWS && first + r * COLUMNS < total; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < COLUMNS; c++) {
                final int position = first + r * COLUMNS + c;
                View cell;
                if (position < total) {
                    cell = inflater.inflate(adapter.getLayoutId(), row, false);
                    final T item = adapter.getData().get(position);
                    adapter.bind(cell, position, item);
                    cell.setOnClickListener(v -> {
                        if (adapter.getOnItemClickListener() != null) adapter.getOnItemClickListener().onItemClick(v, position, item);
                    });
                } else {
                    cell = new View(getContext());
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return grid;
    }
}
