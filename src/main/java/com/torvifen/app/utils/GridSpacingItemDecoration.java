/*
 * Gives each cell of a grid RecyclerView offsets so that the outer edges and the gaps between
 * columns and between rows all equal spacing.
 */
package com.torvifen.app.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same spacing around and between the cells of a grid with spanCount columns.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each column gives up a share of the gap so that neighbouring sides add up to spacing.
        // With 3 columns and spacing 12, the columns get left/right of 12/4, 8/8 and 4/12, so each
        // inner gap is 4+8 or 8+4, which is 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top edge; each later row is spaced by the bottom offset of the
        // row above.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
