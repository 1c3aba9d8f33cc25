/*
 * Lays child views out left to right, wrapping to a new row when the next child's width plus
 * margins would pass the available width. onMeasure splits the visible children into rows and
 * records each row's views, tallest height and leftover width in three parallel lists. onLayout
 * reads those lists to place children, optionally spreading the leftover width evenly across a row
 * and centring children vertically within it. The line and view counts behind the getters are
 * rebuilt in onLayout, so they describe the children only after a layout pass. setChildren
 * replaces all children and wires the tag click callbacks.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ZFlowLayout extends ViewGroup {
    /**
     * These three lists are parallel and indexed by row: leftover width, row height and the row's
     * views. onMeasure fills them and onLayout reads them.
     */
    private List<Integer> lineSpaces = new ArrayList<Integer>();
    private List<Integer> lineHeights = new ArrayList<Integer>();
    private List<List<View>> lineViews = new ArrayList<List<View>>();

    private OnTagClickListener mOnTagClickListener;
    private List<View> children = new ArrayList<>();

    private boolean isAverageInRow = false;//是否以行为单位铺满

    private boolean isAverageInColumn = true;//是否以列为单位铺满

    private int mLineCount = 0;
    public int getLineCount() {
        return mLineCount;
    }

    private int mTwoLineViewCount = 0;
    public int getTwoLineViewCount() {
        return mTwoLineViewCount;
    }

    /**
     * Row limit for getExpandLineViewCount: only views in rows below this index are summed.
     */
    private int mExpandLineCount = 5;
    private int mExpandLineViewCount = 0;
    public int getExpandLineViewCount() {
        return mExpandLineViewCount;
    }

    public ZFlowLayout(Context context) {
        super(context);
    }

    public ZFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAverageInColumn(boolean averageInColumn) {
        if (isAverageInColumn != averageInColumn) {
            isAverageInColumn = averageInColumn;
            requestLayout();
        }
    }

    public void setAverageInRow(boolean averageInRow) {
        if (isAverageInRow != averageInRow) {
            isAverageInRow = averageInRow;
            requestLayout();
        }
    }

    public void setChildren(List<View> children) {
        if (children == null) return;

        this.children = children;

        // The counts are zeroed here and rebuilt by the next onLayout, which the addView calls
        // below request.
        mLineCount = 0;
        mTwoLineViewCount = 0;
        mExpandLineViewCount = 0;
        removeAllViews();
        for (int i = 0; i < children.size(); i++) {
            addView(children.get(i));
            //为文本视图添加点击回调
            if (children.get(i) instanceof TextView) {
                // The position counts GONE views too.
                int position = i;
                // The listener reports the view from the passed list and its index in that list,
                // not its row or column.
                children.get(i).setOnClickListener(v -> {
                    if (null != mOnTagClickListener) {
                        mOnTagClickListener.onTagClick(children.get(position), position);
                    }
                });
            }
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning MarginLayoutParams lets inflated children carry margins, which onMeasure and
        // onLayout read through casts.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are rebuilt from scratch on every measure, so rows from an earlier pass never reach
        // onLayout.
        lineSpaces.clear();
        lineHeights.clear();
        lineViews.clear();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int parentNeededHeight = 0;
        int childCount = this.getChildCount();
        int lineWidthUsed = 0;
        int lineHeightUsed = 0;
        List<View> lineViews = new ArrayList<View>();
        int lineLastViewLeftOffset = 0;
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childUseWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childUseHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: width 300 and children using 120, 120 and 100: the third gives 340 > 300,
            // so row one closes with 60 leftover and the third starts row two with 200 leftover. A
            // child wider than the whole width on an empty row also takes this branch; the empty
            // row is skipped and the child gets a row of its own.
            if (lineWidthUsed + childUseWidth > widthSize) {
                parentNeededHeight += lineHeightUsed;
                lineLastViewLeftOffset = widthSize - lineWidthUsed;
                if (lineViews.size() != 0) {
                    this.lineHeights.add(lineHeightUsed);
                    this.lineSpaces.add(lineLastViewLeftOffset);
                    this.lineViews.add(lineViews);
                }
                lineViews = new ArrayList<View>();
                //新起一行之后该行的第一个视图就是第一个添加的视图
                lineViews.add(child);
                lineWidthUsed = childUseWidth;
                lineHeightUsed = childUseHeight;
                lineLastViewLeftOffset = widthSize - lineWidthUsed;
            } else {
                //未超过行宽，添加该视图到该行
                lineViews.add(child);
                lineWidthUsed += childUseWidth;
                lineHeightUsed = Math.max(lineHeightUsed, childUseHeight);
                lineLastViewLeftOffset = widthSize - lineWidthUsed;
            }
        }
        //处理最后一个视图
        if (lineViews.size() != 0) {
            parentNeededHeight += lineHeightUsed;
            this.lineViews.add(lineViews);
            this.lineHeights.add(lineHeightUsed);
            this.lineSpaces.add(lineLastViewLeftOffset);
        }

        // With EXACTLY the given height is used even if the rows need more or less; otherwise the
        // height is the sum of row heights, not capped by an AT_MOST size.
        if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
        } else {
            setMeasuredDimension(widthSize, parentNeededHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        mLineCount = lineViews.size();
        mTwoLineViewCount = 0;
        mExpandLineViewCount = 0;
        // The update step runs after i++, so top grows by the height of the row just laid out.
        for (int i = 0; i < lineViews.size(); i++, top += lineHeights.get(i - 1)) {
            int space = lineSpaces.get(i);
            int height = lineHeights.get(i);
            List<View> views = lineViews.get(i);
            int numbers = views.size();
            // Rows 0 and 1 feed getTwoLineViewCount.
            if (i == 0 || i == 1) {
                mTwoLineViewCount += views.size();
            }

            if (i < mExpandLineCount) {
                mExpandLineViewCount += views.size();
            }

            float horizontalSpace = 0;
            // The leftover width is split into numbers + 1 equal gaps, before, between and after
            // the views: 60 leftover over 2 views gives 20px each. A row with one view stays at
            // the left edge.
            if (isAverageInRow && numbers > 1) {
                horizontalSpace = space * 1.0f / (numbers + 1);
                left = 0;
            }
            for (int j = 0; j < views.size(); j++) {
                float verticalSpace = 0;
                View view = views.get(j);
                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
                // Centres the child in the row's height; the difference is halved in integer
                // arithmetic before widening to float, so an odd difference loses half a pixel.
                if (isAverageInColumn && numbers > 1) {
                    verticalSpace = (height - view.getMeasuredHeight()
                            - lp.topMargin - lp.bottomMargin) / 2;
                }
                int leftTopX = (int) (left + lp.leftMargin + horizontalSpace);
                int leftTopY = (int) (top + lp.topMargin + verticalSpace);
                int rightBottomX = leftTopX + view.getMeasuredWidth();
                int rightBottomY = leftTopY + view.getMeasuredHeight();
                view.layout(leftTopX, leftTopY, rightBottomX, rightBottomY);
                // The compound assignment narrows the float sum back to int, so the fractional gap
                // is truncated at each step.
                left += view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + horizontalSpace;
            }
            left = 0;
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }
}
