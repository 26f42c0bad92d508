/*
 * Turns touches on a RecyclerView into item clicks. A GestureDetector decides whether a motion
 * event completes a single tap, and onInterceptTouchEvent then hands the view under the touch and
 * its adapter position to the listener. The other two callbacks do nothing.
 */
package com.pelvorio.unitedstatechat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports a single tap on a RecyclerView's item with the item's adapter position. */
public class TMT_RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public TMT_RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector report true on the release that ends a
                // tap, and the click fires on that event.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees an event only when it lands on a child, so touches over empty space
        // reach neither the detector nor the listener. Returning true claims the gesture, and this
        // class's onTouchEvent ignores the events that follow.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) for a view whose item is being
            // removed, and the listener receives it unchanged.
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
