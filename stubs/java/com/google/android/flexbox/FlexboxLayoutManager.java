// Stand-in for Google's flexbox FlexboxLayoutManager (library not served): only the members this app calls.
// Lays items out in rows that wrap (flex direction row); justify content 0 = start, 1 = end, 2 = centre.
// Scrolling is not supported: every item is laid out.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection;
    private int justifyContent;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        // Never read: items always flow in rows, unlike the library's column directions.
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /** measures itself from its rows, as the library does, so it also fits a wrap_content parent */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            if (!row.isEmpty() && rowWidth + w > width) {
                layoutRow(row, rowWidth, width, top);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(view);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(view));
        }
        if (!row.isEmpty()) {
            layoutRow(row, rowWidth, width, top);
        }
    }

    private void layoutRow(List<View> row, int rowWidth, int width, int top) {
        int left = getPaddingLeft();
        // Other values, such as the library's space-between modes, start at the left.
        if (justifyContent == 1) {
            left += width - rowWidth;
        } else if (justifyContent == 2) {
            left += (width - rowWidth) / 2;
        }
        for (View view : row) {
            int w = getDecoratedMeasuredWidth(view);
            layoutDecorated(view, left, top, left + w, top + getDecoratedMeasuredHeight(view));
            left += w;
        }
    }
}
