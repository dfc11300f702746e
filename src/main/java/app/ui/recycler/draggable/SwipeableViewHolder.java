/*
 * Lets a holder react when picked up and when released.
 */
package app.ui.recycler.draggable;

public interface SwipeableViewHolder {

    void onItemSelected();

    void onItemCleared();
}
