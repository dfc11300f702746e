/*
 * Receives item moves and swipes, given as adapter positions, from a touch callback.
 */
package app.ui.recycler.draggable;

public interface SwipeActionListener {

    boolean onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
