/*
 * Draws a round progress ring and lets the user set its value by touch. onDraw draws a translucent
 * full ring and then an arc covering progress/max of the circle, starting at 12 o'clock. Both
 * setProgress and touch go through the same clamping path, and that path always calls the
 * listener. Touch handling can be switched off with setIsTouchEnabled.
 */
package com.app.mp3allinone.audioeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.mp3allinone.audioeditor.R;

/**
 * A round progress bar: a ring with an arc for the progress, clockwise from the top. Every
 * setProgress, also one from code, tells the listener. With touch enabled, a touch on the ring
 * moves the progress to the touched angle.
 */
public class CircularSeekBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private boolean touchEnabled = true;
    private OnProgressChangeListener listener;

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints use the same stroke width, so the progress arc lies exactly over the ring.
        // Its round cap sticks out slightly past the arc's ends.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x33000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setIsTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // Only the scale for later clamping and drawing changes here; the stored progress is kept
        // as it is.
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..max. The listener is called even when the value did not
        // change, and also for calls made from code.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The bounds are recomputed on every draw as the largest centred square, inset by one
        // stroke width on each side so the stroke stays inside the view.
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(bounds, ringPaint);
        // This guard avoids dividing by zero. With a max of 0 or less, only the empty ring is
        // drawn.
        if (max > 0) {
            // Drawing starts at −90, which is 12 o'clock, and sweeps clockwise. For example,
            // progress 25 with max 100 gives a 90-degree sweep that ends at 3 o'clock.
            canvas.drawArc(bounds, -90, 360f * progress / max, false, arcPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning false lets the touch go on to the parent views while touch is off.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The arguments to atan2 are swapped (dx first, then the upward distance), so the
            // angle is measured clockwise from 12 o'clock. Any point in the view counts, measured
            // from the view's centre. For example, a touch straight left of the centre gives −90,
            // which becomes 270, which is progress 75 out of 100.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            setProgress((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max));
        }
        return true;
    }
}
