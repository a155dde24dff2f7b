/*
 * An image view that is measured square, with its width taken from its height.
 */
package com.app.mp3allinone.audioeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that is as wide as it is high.
 */
public class SquareImageViewH extends ImageView {

    public SquareImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first so the height is known. The width is then forced to match the
        // height, and the width spec is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
