/*
 * Draws a thin half-transparent white line under RecyclerView rows whose view id is not in the
 * excluded list. getItemOffsets reserves that height below each such row so the line does not
 * overlap the next row.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 划线
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider = new ColorDrawable(Color.parseColor("#80ffffff"));
    /**
     * Static, so each new instance recomputes it and changes the height for every existing
     * instance.
     */
    private static int dividerHeight;
    private int[] excludedIds;
    private boolean drawLast;

    public DividerDecoration(Context context, int... excludedIds) {
        // Example: density 3.0 gives ceil(0.9) = 1 px, and density 4.0 gives ceil(1.2) = 2 px.
        dividerHeight = (int) Math.ceil(0.3f * context.getResources().getDisplayMetrics().density);
        this.excludedIds = excludedIds;
        drawLast = false;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if(excludedIds == null ||shouldDecorate(child)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding translationY keeps the line attached to a row while it animates.
                final int top = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
                final int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);

                View nextItem = parent.getChildAt(i + 1);

                // drawLast is always false here, so a line is drawn only when a following visible
                // child exists and is not excluded; the last visible row gets none.
                if (drawLast || (nextItem != null && shouldDecorate(nextItem)))
                    divider.draw(c);
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if(shouldDecorate(view))
            outRect.bottom = dividerHeight;
    }

    private boolean shouldDecorate(View childView) {
        final int holderId = childView.getId();
        for (int excludedId : excludedIds)
            if (holderId == excludedId)
                return false;
        return true;
    }

}
