/*
 * Implements drag-to-reorder for a RecyclerView. A press on the handle starts a drag, and
 * fromPosition stays at −1 whenever no drag is in progress. While dragging, all list touch events
 * come to onTouchEvent, and onDrawOver draws a bitmap snapshot of the row shifted by the finger's
 * vertical travel. Release or cancel ends the drag; only a release over a different row reports
 * from and to positions. The listener must move the item itself.
 */
package com.app.mp3allinone.audioeditor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag to reorder a RecyclerView's rows. A press on a row's view with the id handleId lifts the
 * row; it follows the finger (drawn over the list) and on release itemMoveListener hears where it
 * went. It is added to the list as an ItemDecoration, an OnItemTouchListener and, through
 * touchHelper, a scroll listener.
 */
public class ReorderCallback extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public int handleId;
    public ItemMoveListener itemMoveListener;

    public interface ItemMoveListener {
        void onItemMoved(int from, int to);
    }

    /**
     * The adapter position where the drag began, or −1 when no drag is in progress. Every callback
     * checks this value first.
     */
    private int fromPosition = -1;
    private View draggedView;
    private Bitmap floatingRow;
    private float startY, touchY, touchX;
    /**
     * The row's top when the drag began. The floating copy is drawn at this value plus the
     * finger's travel, so it tracks the finger rather than any scrolling of the list.
     */
    private int startTop;
    private final Paint paint = new Paint();

    /** Keeps the floating row redrawn while the list scrolls under it. */
    public final RecyclerView.OnScrollListener touchHelper = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (fromPosition != -1) {
                // onDrawOver only runs when the list redraws, so during a drag every scroll forces
                // a redraw to keep the floating row in place.
                recyclerView.invalidateItemDecorations();
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has started, every later event is intercepted, so the list does not
            // scroll or send touches to its children. With no drag, only ACTION_DOWN is looked at.
            return fromPosition != -1;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(handleId);
        if (handle == null) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getDrawingRect(handleRect);
        // The handle's drawing rect is in the handle's own coordinates. Offsetting it into the
        // list's coordinates lets it be compared with the event's x and y.
        rv.offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        fromPosition = rv.getChildAdapterPosition(row);
        // A row with no adapter position cannot be reported as moved, so no drag starts and the
        // state is reset.
        if (fromPosition == RecyclerView.NO_POSITION) {
            fromPosition = -1;
            return false;
        }
        draggedView = row;
        startY = touchY = e.getY();
        touchX = e.getX();
        startTop = row.getTop();
        // The snapshot is taken only for a laid-out row, because Bitmap.createBitmap rejects a
        // zero width or height. Without it the drag still runs, but no floating row is drawn.
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            floatingRow = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(floatingRow));
        }
        // The original row stays in the list, dimmed, to mark the place where the drag started.
        row.setAlpha(0.3f);
        rv.invalidateItemDecorations();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (fromPosition == -1) {
            return;
        }
        touchX = e.getX();
        touchY = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Near the top or bottom edge the list scrolls along.
                int edge = rv.getHeight() / 8;
                if (touchY < edge) {
                    rv.scrollBy(0, -edge / 4);
                } else if (touchY > rv.getHeight() - edge) {
                    rv.scrollBy(0, edge / 4);
                }
                rv.invalidateItemDecorations();
                break;
            case MotionEvent.ACTION_UP:
                // The release point is clamped into the list's height, so letting go above or
                // below the list picks the row at that edge. The lookup can still miss if no row
                // is under that point.
                View target = rv.findChildViewUnder(touchX, Math.max(0, Math.min(rv.getHeight() - 1, touchY)));
                int toPosition = target == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(target);
                // The start position is copied here because endDrag resets fromPosition to −1. The
                // listener is called only after the row's alpha is restored and the drag state is
                // cleared.
                int from = fromPosition;
                endDrag(rv);
                if (toPosition != RecyclerView.NO_POSITION && toPosition != from && itemMoveListener != null) {
                    itemMoveListener.onItemMoved(from, toPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv);
                break;
            default:
                break;
        }
    }

    private void endDrag(RecyclerView rv) {
        if (draggedView != null) {
            draggedView.setAlpha(1f);
        }
        draggedView = null;
        floatingRow = null;
        fromPosition = -1;
        rv.invalidateItemDecorations();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (fromPosition != -1 && floatingRow != null) {
            // The snapshot is drawn at x 0 and moves only vertically, following the finger from
            // where the row sat when the drag began.
            c.drawBitmap(floatingRow, 0, startTop + (touchY - startY), paint);
        }
    }
}
