package app.ui.recycler.draggable;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeTouchCallback extends ItemTouchHelper.Callback {

    public final SwipeActionListener listener;

    /**
     * The listener is used without null checks, so it must not be null.
     */
    public SwipeTouchCallback(SwipeActionListener listener) {
        this.listener = listener;
    }

    // Long press starts a drag
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    // Items can be swiped
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    // Selection changed; a non-zero action state means an item was picked up
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // State 0 means nothing was picked up, so only non-zero states notify the holder. The super call
        // runs in both cases.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SwipeableViewHolder) {
            // We only want the active item to change
            SwipeableViewHolder itemViewHolder = (SwipeableViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    // Movement flags: grids drag in every direction, lists drag up/down and swipe start/end
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grids get no swipe flags, so grid items can only be dragged.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    // Item dragged over another one; only items of the same view type are swapped
    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Returns false without telling the listener, so the adapter order stays unchanged.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    // Item swiped away
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    // Draws the item; action state 1 is a swipe
    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Interaction with the item is over
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha the swipe drawing lowered, so a recycled view isn't left faded.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof SwipeableViewHolder) {
            SwipeableViewHolder itemViewHolder = (SwipeableViewHolder) viewHolder;
            itemViewHolder.onItemCleared();
        }
    }
}
