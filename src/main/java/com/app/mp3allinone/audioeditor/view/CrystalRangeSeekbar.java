/*
 * Lets the user pick a range between 0 and absoluteMaxValue with two thumbs. The positions are
 * kept as fractions from 0 to 1, with min never above max. The getters scale these fractions back
 * by absoluteMaxValue and round them. Start values are only stored until apply() turns them into
 * thumb positions. Dragging keeps the fractions in order and calls the listener on every move.
 */
package com.app.mp3allinone.audioeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.listener.RangeListener;

/**
 * A bar with two thumbs that selects a range from 0 to absoluteMaxValue. The selected values are
 * Longs. setMinStartValue and setMaxStartValue set the start values of the two thumbs, apply()
 * applies them and tells the listener; a drag tells it on every move.
 */
public class CrystalRangeSeekbar extends View {

    /** The absolute maximum. */
    public float absoluteMaxValue = 100;
    /** The start value of the maximum thumb. */
    public float maxStartValue = 100;
    private float minStartValue;
    /**
     * This fraction and normalizedMax are kept in the range 0 to 1, with normalizedMin ≤
     * normalizedMax. Both apply and dragging enforce this.
     */
    private float normalizedMin;
    private float normalizedMax = 1;
    /**
     * Chosen on ACTION_DOWN, and kept for the whole gesture so the same thumb follows the finger.
     */
    private boolean draggingMin;
    private RangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This also sets the bar's end insets and, at half its size, the stroke width of the bar.
     */
    private final float thumbRadius;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        barPaint.setColor(0x33000000);
        barPaint.setStrokeWidth(thumbRadius / 2);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        rangePaint.setStrokeWidth(thumbRadius / 2);
    }

    /** Sets the start value of the minimum thumb. */
    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    /** Sets the start value of the maximum thumb. */
    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    /** Moves both thumbs to their start values, redraws and tells the listener. */
    public void apply() {
        // If absoluteMaxValue is changed after this point, the returned values are scaled by the
        // new maximum, because only the fractions are stored.
        normalizedMin = normalize(minStartValue);
        // A max start below the min start is raised to the min. For example, with absoluteMaxValue
        // 200, a min of 50 and a max of 30 give 0.25 and max(0.25, 0.15) = 0.25, so both thumbs
        // report 50.
        normalizedMax = Math.max(normalizedMin, normalize(maxStartValue));
        invalidate();
        notifyListener();
    }

    public void setOnRangeSeekbarChangeListener(RangeListener listener) {
        this.listener = listener;
    }

    public Number getSelectedMinValue() {
        // The fraction is widened to double before multiplying, so Math.round returns a long,
        // which is then boxed as a Long.
        return Math.round((double) normalizedMin * absoluteMaxValue);
    }

    public Number getSelectedMaxValue() {
        return Math.round((double) normalizedMax * absoluteMaxValue);
    }

    private float normalize(float value) {
        // A non-positive maximum maps every value to 0 instead of dividing by it. Values outside 0
        // to absoluteMaxValue are clamped to the ends.
        return absoluteMaxValue <= 0 ? 0 : Math.max(0, Math.min(1, value / absoluteMaxValue));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRange(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float toX(float normalized) {
        // Maps 0 to 1 onto the bar between thumbRadius and width − thumbRadius, so both thumbs fit
        // inside the view at the ends.
        return thumbRadius + normalized * (getWidth() - 2 * thumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, barPaint);
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, rangePaint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius, rangePaint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Views too narrow to hold a bar are rejected here, which also keeps the divisor below
        // positive.
        if (!isEnabled() || getWidth() <= 2 * thumbRadius) {
            return false;
        }
        float value = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is the one dragged, and a tie goes to the max
                // thumb. When the thumbs overlap, a touch to their left drags the min thumb
                // instead, so the thumbs can be pulled apart in either direction. For example,
                // with both at 0.5, a touch at 0.3 moves the min thumb and a touch at 0.7 moves
                // the max thumb.
                draggingMin = Math.abs(value - normalizedMin) < Math.abs(value - normalizedMax)
                        || (normalizedMin == normalizedMax && value < normalizedMin);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // The dragged thumb stops at the other one rather than passing it, which keeps
                    // normalizedMin ≤ normalizedMax.
                    normalizedMin = Math.min(value, normalizedMax);
                } else {
                    normalizedMax = Math.max(value, normalizedMin);
                }
                invalidate();
                // The listener is called on every move, even when the clamped value is unchanged.
                notifyListener();
                return true;
            default:
                return true;
        }
    }
}
