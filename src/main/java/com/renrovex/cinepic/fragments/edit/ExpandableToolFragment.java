/*
 * A tool fragment that watches touches on its list to drive a gallery expand gesture. Touches on
 * the recycler go first to a GestureDetector and then to a local check for finger-up. An upward
 * drag above the recycler's top edge sends expand broadcasts, and an upward fling that ends above
 * the edge sends a forced-expand broadcast. Lifting the finger after a drag sends a stop
 * broadcast. The isExpanding flag carries the drag state from onScroll to onTouch, and subclasses
 * must assign mRecycler in initRecycler.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renrovex.cinepic.utils.LogUtil;

public class ExpandableToolFragment extends ToolFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
    protected RecyclerView mRecycler;
    protected RecyclerView.Adapter mAdapter;

    private GestureDetector mGestureDetector;
    private boolean isExpanding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRecycler must assign mRecycler here, because the touch listener is attached to it
        // two lines later.
        initRecycler(view);
        // The detector calls back into this fragment, so onScroll and onFling only run for events
        // that onTouch passes to it.
        mGestureDetector = new GestureDetector(aq().getContext(), this);
        mRecycler.setOnTouchListener(this);
    }

    /**
     * Does nothing here; subclasses override it to create mRecycler and its adapter.
     */
    protected void initRecycler(View view) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        boolean handled = false;
        // onScroll is called while the finger moves, so e2 is normally ACTION_MOVE; the DOWN case
        // only keeps handled false.
        switch(e2.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                LogUtil.d(getClass(), "Touch. ACTION_MOVE. y: " + e2.getY());
                // Despite its name, this is the finger's y position inside the recycler, not a
                // distance moved. A negative value means the finger is above the recycler's top
                // edge; for example, y = -37.8 is sent as -37.
                float delta = e2.getY();
                if (delta < 0) {
                    isExpanding = true;
                    Intent intent = new Intent("com.renrovex.cinepic.action.DO_GALLERY_EXPAND_ACTION");
                    intent.putExtra("gallery_expand_delta", (int) delta);
                    // sendBroadcastSync runs the receivers before it returns, so the expand is
                    // applied during this same touch event.
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(intent);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.d(getClass(), "Fling. e1: " + e1 + ", e2: " + e2 + ", vX: " + velocityX + ", vY: " + velocityY);
        boolean handled = false;
        switch(e2.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                LogUtil.d(getClass(), "Touch. ACTION_UP. y: " + e2.getY());
                // A fling only forces the expand when it ends above the top edge. Clearing
                // isExpanding here stops onTouch from also sending the stop broadcast for the same
                // finger-up, because the detector runs first.
                if (e2.getY() < 0) {
                    isExpanding = false;
                    Intent intent = new Intent("com.renrovex.cinepic.action.ON_FORCE_GALLERY_EXPAND_ACTION");
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(intent);
                    handled = true;
                }
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event goes to the detector before the switch below. On finger-up, onFling can
        // therefore clear isExpanding before the ACTION_UP case checks it.
        mGestureDetector.onTouchEvent(event);
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d(getClass(), "Touch. ACTION_DOWN. y: " + event.getY());
                break;

            case MotionEvent.ACTION_UP:
                LogUtil.d(getClass(), "Touch. ACTION_UP. y: " + event.getY());
                // The stop broadcast is sent only if a drag above the edge started an expand and
                // no fling has already handled it.
                if (isExpanding) {
                    isExpanding = false;
                    Intent intent = new Intent("com.renrovex.cinepic.action.ON_STOP_GALLERY_EXPAND_ACTION");
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(intent);
                }
                break;
        }
        // Returning false lets the RecyclerView handle the touch too, so the list still scrolls
        // normally.
        return false;
    }
}
