/*
 * Draws a shape that morphs between a play triangle and two pause bars. The field pause, from 0 to
 * 1, blends each corner between its play point and its pause point. transformTo sets pause
 * directly or runs a 200 ms animator, and each change redraws the drawable. draw builds two
 * four-corner shapes from the current blend on every frame.
 */
package com.app.mp3allinone.audioeditor.widget;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle that turns into the two pause bars and back, at once or animated.
 */
public class PlayPauseDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * The intrinsic size is 24 dp, read from the system display metrics rather than from a
     * context.
     */
    private final int size = (int) (24 * Resources.getSystem().getDisplayMetrics().density);
    /* 0 = play, 1 = pause */
    private float pause;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void transformToPause(boolean animate) {
        transformTo(1f, animate);
    }

    public void transformToPlay(boolean animate) {
        transformTo(0f, animate);
    }

    private void transformTo(float target, boolean animate) {
        if (animator != null) {
            // Any running animation is cancelled first, so two animators never write pause at the
            // same time.
            animator.cancel();
        }
        if (!animate) {
            pause = target;
            invalidateSelf();
            return;
        }
        // The animation starts from the current blend, so reversing direction halfway through
        // continues smoothly instead of jumping.
        animator = ValueAnimator.ofFloat(pause, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pause = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The icon fills a centred square whose side is half the bounds' shorter side. Each bar,
        // and the gap between the two bars, is a third of that side.
        float side = Math.min(bounds.width(), bounds.height()) / 2f;
        float left = bounds.exactCenterX() - side / 2, top = bounds.exactCenterY() - side / 2;
        float right = left + side, bottom = top + side, middle = left + side / 2, bar = side / 3;
        // each half of the triangle turns into one bar
        path.rewind();
        // The left half goes from the left bar to the left half of the triangle, a quadrilateral
        // running from the left edge to the middle at a quarter and three quarters of the height.
        // For example, with side 24, the pause bar spans x 0 to 8, while the play shape's middle
        // corners sit at (12, 6) and (12, 18).
        addHalf(left, top, left, top, left + bar, top, middle, top + side / 4,
                left + bar, bottom, middle, bottom - side / 4, left, bottom, left, bottom);
        // The right half goes from the right bar to the triangle's tip. Both right-hand play
        // corners land on (right, centre), so at pause = 0 this quadrilateral is really a
        // triangle.
        addHalf(right - bar, top, middle, top + side / 4, right, top, right, top + side / 2,
                right, bottom, right, top + side / 2, right - bar, bottom, middle, bottom - side / 4);
        canvas.drawPath(path, paint);
    }

    /** Four corners, each given as its pause point then its play point. */
    private void addHalf(float... points) {
        for (int i = 0; i < 16; i += 4) {
            // This interpolates linearly from the play point (the second pair) toward the pause
            // point (the first pair). The corner sits at the play point when pause is 0 and at the
            // pause point when pause is 1.
            float x = points[i + 2] + (points[i] - points[i + 2]) * pause;
            float y = points[i + 3] + (points[i + 1] - points[i + 3]) * pause;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the shape leaves the rest of its bounds transparent and anti-aliases
        // its edges.
        return PixelFormat.TRANSLUCENT;
    }
}
