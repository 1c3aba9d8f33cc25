// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): a working RecyclerView adapter; only the members this app calls.
package cn.bingoogolapple.baseadapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Equal spacing around every cell of a grid: half the space on each side of each item. */
public class BGAGridDivider extends RecyclerView.ItemDecoration {
    private final int mHalfSpace;

    private BGAGridDivider(int space) {
        mHalfSpace = space / 2;
    }

    public static BGAGridDivider newInstanceWithSpacePx(int spacePx) {
        return new BGAGridDivider(spacePx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
