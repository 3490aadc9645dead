/*
 * Gives every row of a list RecyclerView a left, right and bottom offset of spacing, and gives the
 * first row a top offset as well.
 */
package com.torvifen.app.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing around each row of a vertical list.
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public LinearSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each later row is already spaced by the bottom offset of the row above, so with spacing
        // 8 every edge and gap comes out as 8, not 16.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
