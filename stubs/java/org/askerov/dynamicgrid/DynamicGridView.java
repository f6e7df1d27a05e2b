package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for DynamicGrid's grid: a GridView with an edit mode. startEditMode(position), called
 * from a long press, picks up that cell; while the finger moves, the cell trades places with each
 * cell it passes over that can be reordered, through the adapter's reorderItems, and shows faded;
 * lifting the finger drops it. Edit mode lasts until stopEditMode. The adapter gives the column
 * count.
 */
public class DynamicGridView extends GridView {
    /**
     * In this stub the dragged cell stays in the grid at half alpha, whereas the library hides
     * that cell and draws a floating copy of it that follows the finger.
     */
    private static final float DRAGGED_ALPHA = 0.5f;

    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private OnDragListener dragListener;

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);

        void onDragEnded();
    }

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode(int position) {
        editMode = true;
        DynamicGridAdapterInterface adapter = dynamicAdapter();
        if (adapter == null || position == INVALID_POSITION || !adapter.canReorder(position)) {
            return;
        }
        dragPosition = position;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
        markDragged();
    }

    public void stopEditMode() {
        endDrag();
        editMode = false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DynamicGridAdapterInterface) {
            setNumColumns(((DynamicGridAdapterInterface) adapter).getColumnCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Here a swap happens at once when the touch point enters another cell, with no
                // animation and no scrolling near the grid's edges; the library animates the swap
                // and scrolls the grid while a drag nears an edge.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                DynamicGridAdapterInterface adapter = dynamicAdapter();
                if (target != INVALID_POSITION && target != dragPosition && adapter != null && adapter.canReorder(target)) {
                    int from = dragPosition;
                    dragPosition = target;
                    adapter.reorderItems(from, target);
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(from, target);
                    }
                    markDragged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // the grid's own press and long-press tracking ends too
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        markDragged();
    }

    private DynamicGridAdapterInterface dynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
    }

    private void endDrag() {
        if (dragPosition == INVALID_POSITION) {
            return;
        }
        dragPosition = INVALID_POSITION;
        markDragged();
        if (dragListener != null) {
            dragListener.onDragEnded();
        }
    }

    /** Fades the cell being dragged, and only that one. */
    private void markDragged() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(first + i == dragPosition ? DRAGGED_ALPHA : 1f);
        }
    }
}
