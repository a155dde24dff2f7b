/*
 * Adds even spacing around the rows of a RecyclerView.
 */
package com.app.mp3allinone.audioeditor.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between list rows: every row gets the given number of pixels on its sides and below,
 * the first row also above.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public DividerDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only the row at adapter position 0 gets a top gap, so between rows the spacing is a
        // single bottom gap rather than two. A row with no adapter position (−1) gets no top gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
