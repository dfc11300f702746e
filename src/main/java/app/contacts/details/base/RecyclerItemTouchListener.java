/*
 * Turns touches on RecyclerView children into click and long-press callbacks.
 * onInterceptTouchEvent feeds events to a GestureDetector and reports a click when the detector
 * recognizes a tap. The detector's onLongPress looks up the child under the press on its own.
 * Positions reported are the layout positions of the touched child.
 */
package app.contacts.details.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    public ItemClickListener itemListener;
    public GestureDetector gestureDetector;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongPress(View view, int position);
    }

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
        itemListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (childView != null && listener != null)
                    listener.onItemLongPress(childView, recyclerView.getChildLayoutPosition(childView));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        View childView = view.findChildViewUnder(event.getX(), event.getY());
        // Because the checks before it short-circuit, the detector receives only events that land
        // on a child while itemListener is set. Returning false leaves scrolling and other touch
        // handling to the RecyclerView.
        if (childView != null && itemListener != null && gestureDetector.onTouchEvent(event))
            itemListener.onItemClick(childView, view.getChildLayoutPosition(childView));
        return false;
    }

    @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}
    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
