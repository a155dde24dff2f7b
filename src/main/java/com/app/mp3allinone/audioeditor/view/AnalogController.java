/*
 * Draws a dial with nineteen positions and lets the user turn it by touch. onSizeChanged fits the
 * dial's circle above a strip kept free for the label. onDraw turns the current position into an
 * angle for both the lit arc and the pointer. onTouchEvent turns a touch angle back into a
 * position. Only touch reports changes to the listener, and only when the position actually
 * changes; setProgress just clamps and redraws.
 */
package com.app.mp3allinone.audioeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial with positions 1 to 19: the track arc, the arc up to the position, a knob with its
 * pointer, and the label under it. Turning it by touch reports the new position.
 */
public class AnalogController extends View {

    private static final int MAX = 19;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise because y points down, so 135 is the
     * lower left and the 270-degree sweep ends at the lower right, leaving a 90-degree gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    /**
     * Public so callers can restyle the track. indicatorPaint copies it only once, in the
     * constructor, so later changes to one paint do not reach the other.
     */
    public Paint trackPaint;
    public Paint indicatorPaint;
    private final Paint knobPaint;
    private final Paint labelPaint;
    private final RectF arc = new RectF();
    private String label = "";
    /**
     * Always between 1 and MAX: setProgress clamps to that range and the touch mapping never gives
     * less than 1.
     */
    private int progress = 1;
    private float centerX, centerY, radius;
    private OnProgressChangedListener listener;

    public interface OnProgressChangedListener {
        void onProgressChanged(int newProgress);
    }

    public AnalogController(Context context) {
        this(context, null);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.GRAY);
        indicatorPaint = new Paint(trackPaint);
        indicatorPaint.setColor(Color.WHITE);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.DKGRAY);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * density);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(1, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Two text heights are kept free below the dial for the label. The label's baseline sits
        // 1.5 text heights under the circle.
        float labelSpace = labelPaint.getTextSize() * 2;
        // The stroke width is taken off the radius so the thick arc is not clipped at the view's
        // edge, and the result is floored at 0 for tiny views. For example, at density 1 with
        // w=200 and h=228: the label space is 28, so the radius is min(200, 200)/2 - 6 = 94 and
        // centerY is 100.
        radius = Math.max(0, Math.min(w, h - labelSpace) / 2f - trackPaint.getStrokeWidth());
        centerX = w / 2f;
        centerY = (h - labelSpace) / 2f;
        arc.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The position is scaled onto the sweep as a float. Position 1 lights about 14 degrees and
        // position 19 lights the full 270, so the lit arc is never empty.
        float angle = SWEEP * progress / MAX;
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, trackPaint);
        canvas.drawArc(arc, START_ANGLE, angle, false, indicatorPaint);
        canvas.drawCircle(centerX, centerY, radius * 0.7f, knobPaint);
        // The pointer follows the end of the lit arc. It runs from 0.3 to 0.6 of the radius, so it
        // stays inside the knob, whose radius is 0.7 of the dial's.
        double pointer = Math.toRadians(START_ANGLE + angle);
        canvas.drawLine(centerX + (float) Math.cos(pointer) * radius * 0.3f,
                centerY + (float) Math.sin(pointer) * radius * 0.3f,
                centerX + (float) Math.cos(pointer) * radius * 0.6f,
                centerY + (float) Math.sin(pointer) * radius * 0.6f, indicatorPaint);
        canvas.drawText(label, centerX, centerY + radius + labelPaint.getTextSize() * 1.5f, labelPaint);
    }

    /**
     * The angle of the touch from the centre sets the position; the gap at the bottom goes to
     * the nearer end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
            // The touch angle is measured from the dial's start and wrapped into 0 to 360, so that
            // 0 to 270 lies on the arc. For example, a touch straight right of the centre (0
            // degrees) gives (−135 + 360) % 360 = 225, and 225 / 270 * 19 rounds to position 16.
            float fromStart = ((degrees - START_ANGLE) % 360 + 360) % 360;
            if (fromStart > SWEEP) {
                // A touch in the bottom gap is split at 315. A touch straight down gives exactly
                // 315, which is not above it, so it goes to the end (position 19). A touch at 100
                // degrees gives 325 and goes to the start, which the floor of 1 then raises to
                // position 1.
                fromStart = fromStart > (360 + SWEEP) / 2 ? 0 : SWEEP;
            }
            // The result never needs clamping to MAX, because fromStart is at most SWEEP here,
            // which maps to 19.
            int newProgress = Math.max(1, Math.round(fromStart / SWEEP * MAX));
            if (newProgress != progress) {
                progress = newProgress;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }
        }
        // Returning true for every action keeps this view receiving the whole gesture, including
        // the move events that come after the first down.
        return true;
    }
}
