package com.renrovex.cinepic.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Media gallery list. After a long press it can follow the rest of the gesture as a drag: every
 * move and the release are reported with screen coordinates, and the list neither scrolls nor lets
 * a parent pager take the gesture meanwhile.
 */
public class MediaItemRecyclerView extends RecyclerView {

    /**
     * Called from dispatchTouchEvent with screen coordinates; cancelled is true only for
     * ACTION_CANCEL.
     */
    public interface IDragListener {
        void onDragMove(float rawX, float rawY);

        void onDragEnd(float rawX, float rawY, boolean cancelled);
    }

    private IDragListener mDragListener;

    public MediaItemRecyclerView(Context context) {
        this(context, null);
    }

    public MediaItemRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItemRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A changed cell is rebound in place, so the cell under the finger stays the touch target.
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Routes the current gesture to the listener until the finger is lifted.
     */
    public void startItemDrag(IDragListener listener) {
        mDragListener = listener;
        // Asks the parents, such as a pager, not to intercept the rest of this gesture.
        requestDisallowInterceptTouchEvent(true);
    }

    public boolean isDragging() {
        return mDragListener != null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        IDragListener listener = mDragListener;
        if (listener != null) {
            // Only move, up and cancel are reported; down and other pointers' events pass through
            // unreported.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    listener.onDragMove(e.getRawX(), e.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared before the callback, so isDragging() is already false inside
                    // onDragEnd and a new drag can be started from it.
                    mDragListener = null;
                    listener.onDragEnd(e.getRawX(), e.getRawY(),
                            e.getActionMasked() == MotionEvent.ACTION_CANCEL);
                    break;
            }
        }
        // Every event still reaches the list and its children, during a drag or not.
        return super.dispatchTouchEvent(e);
    }
}
