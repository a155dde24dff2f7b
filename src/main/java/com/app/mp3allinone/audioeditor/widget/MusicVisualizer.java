/*
 * Draws five bars of random heights and redraws them about every 150 ms, so they appear to bounce.
 */
package com.app.mp3allinone.audioeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Bars of changing height in one colour; they keep moving while the view is not faded out.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 5;
    private final Paint paint = new Paint();
    private final Random random = new Random();

    public MusicVisualizer(Context context) {
        super(context);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Five bars and four gaps of equal width make nine units. For example, a 90-pixel-wide
        // view gives bars 10 wide at x 0, 20, 40, 60 and 80.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Each bar gets a new random height between 20% and 100% of the view's height on every
            // frame.
            float height = getHeight() * (0.2f + 0.8f * random.nextFloat());
            canvas.drawRect(i * 2 * barWidth, getHeight() - height, (i * 2 + 1) * barWidth, getHeight(), paint);
        }
        if (getAlpha() > 0) {
            // Each draw schedules the next one, which forms the animation loop. Once alpha reaches
            // 0 no further draw is scheduled, so something else must invalidate the view to start
            // the loop again.
            postInvalidateDelayed(150);
        }
    }
}
