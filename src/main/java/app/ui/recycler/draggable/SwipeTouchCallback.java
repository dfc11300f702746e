package app.ui.recycler.draggable;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.w.e.j_2;

public class SwipeTouchCallback extends j_2.f_2 {

    public final SwipeActionListener listener;

    /**
     * The listener is used without null checks, so it must not be null.
     */
    public SwipeTouchCallback(SwipeActionListener listener) {
        this.listener = listener;
    }

    // Long press starts a drag
    @Override
    public boolean q() {
        return true;
    }

    // Items can be swiped
    @Override
    public boolean r() {
        return true;
    }

    // Selection changed; a non-zero action state means an item was picked up
    @Override
    public void A(RecyclerView.d0 viewHolder, int actionState) {
        // State 0 means nothing was picked up, so only non-zero states notify the holder. super.A
        // runs in both cases.
        if (actionState != 0 && viewHolder instanceof SwipeableViewHolder) {
            // We only want the active item to change
            SwipeableViewHolder itemViewHolder = (SwipeableViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.A(viewHolder, actionState);
    }

    // Movement flags: grids drag in every direction, lists drag up/down and swipe start/end
    @Override
    public int k(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // 15 is 1 | 2 | 4 | 8. Grids get no swipe flags, so grid items can only be dragged.
            final int dragFlags = 15; // up | down | left | right
            return j_2.f_2.t(dragFlags, 0);
        } else {
            final int dragFlags = 3; // up | down
            // 48 is 16 | 32, the two horizontal swipe directions.
            final int swipeFlags = 48; // start | end
            return j_2.f_2.t(dragFlags, swipeFlags);
        }
    }

    // Item dragged over another one; only items of the same view type are swapped
    @Override
    public boolean y(RecyclerView recyclerView,
                          RecyclerView.d0 source,
                          RecyclerView.d0 target) {
        // Returns false without telling the listener, so the adapter order stays unchanged.
        if (source.n() != target.n()) {
            return false;
        }
        listener.onItemMoved(source.l(), target.l());
        return true;
    }

    // Item swiped away
    @Override
    public void B(RecyclerView.d0 viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.l());
    }

    // Draws the item; action state 1 is a swipe
    @Override
    public void u(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.d0 viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (actionState == 1) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1f - Math.abs(dX) / viewHolder.a.getWidth();
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        } else {
            super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Interaction with the item is over
    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.c(recyclerView, viewHolder);
        // Restores the alpha the swipe drawing lowered, so a recycled view isn't left faded.
        viewHolder.a.setAlpha(1.0f);
        if (viewHolder instanceof SwipeableViewHolder) {
            SwipeableViewHolder itemViewHolder = (SwipeableViewHolder) viewHolder;
            itemViewHolder.onItemCleared();
        }
    }
}
