/*
 * Keeps a mutable list of models for a RecyclerView whose rows can be dragged by a handle and
 * swiped away, through an ItemTouchHelper attached when the adapter is built. Row views are
 * created by reflection from the given view class and bound to models in onBindViewHolder.
 * setItems compares a new list with the current one by equality. It first removes stale rows one
 * at a time, then sends an insert or change notification for each position. Swipe and move
 * callbacks from the touch callback edit the list in place and notify the adapter.
 */
package app.ui.recycler.draggable

import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.model.Item
import app.ui.recycler.headerfooter.BaseItemView
import app.util.LoggingUtils
import java.util.Collections

open class DraggableAdapter<MODEL: Item, LISTENER: BaseItemView.ItemListener, VIEW>
constructor(recyclerView: RecyclerView, itemViewClass: Class<VIEW>, itemViewListener: LISTENER):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), SwipeActionListener
        where VIEW : DraggableItemView<MODEL, LISTENER>
{
    private val items = mutableListOf<MODEL>()
    // Typed as List, so getItems exposes the same backing list without its mutating methods, and
    // later edits show through.
    private val readonlyItems: List<MODEL> = items

    private val itemViewClass: Class<VIEW> = itemViewClass
    private var itemViewListener: LISTENER = itemViewListener

    private val touchHelper = ItemTouchHelper(SwipeTouchCallback(this))

    init {
        touchHelper.attachToRecyclerView(recyclerView)
    }

    override fun getItemId(position: Int): Long {
        return items[position].getItemId()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: VIEW? = null
        // Takes the first constructor with exactly one parameter and passes it the parent's
        // Context; if no such constructor exists, the exception below is thrown.
        for (constructor in itemViewClass.constructors) {
            if (constructor.parameterTypes.size == 1) {
                view = constructor.newInstance(parent.context) as VIEW
                break
            }
        }
        if (view != null) {
            view.listener = itemViewListener
            return DraggableViewHolder(view)
        }
        throw RuntimeException("Fail construct item view")
    }

    private fun removeStaleItems(items: List<MODEL>) {
        var position = 0
        val currentItems = mutableListOf<MODEL>()
        currentItems.addAll(this.items)
        // Delete first stale item and then recall back again
        currentItems.forEach {
            if (items.indexOf(it) == -1) {
                this.items.removeAt(position)
                notifyItemRemoved(position)
                removeStaleItems(items)
                return
            }
            position++
        }
    }

    open fun getItems(): List<MODEL> {
        return readonlyItems
    }

    open fun setItems(value: List<MODEL>) {
        // An empty adapter skips the comparison and refreshes everything.
        if (this.items.isEmpty()) {
            this.items.addAll(value)
            notifyDataSetChanged()
            return
        }

        removeStaleItems(value)
        val oldItems = mutableListOf<MODEL>()
        oldItems.addAll(this.items)

        this.items.clear()
        this.items.addAll(value)

        var position = 0
        // Example: old [A,B] after stale removal and new [B,A,C]. B sits at old 1, not 0, so
        // position 0 is marked changed. A is marked changed at 1 the same way. C is absent, so it
        // is inserted at 2.
        value.forEach {
            val oldItemIndexToCompare = oldItems.indexOf(it)
            val oldItemToCompare = oldItems.getOrNull(oldItemIndexToCompare)

            if (oldItemIndexToCompare == -1) {
                // Add
                notifyItemInserted(position)
                LoggingUtils.logDebug("Gelog", "AppsFragment - setupViewModel: INSERTED")
            } else if (oldItemToCompare == it && position == oldItemIndexToCompare) {
                // DO NOTHING
                LoggingUtils.logDebug("Gelog", "AppsFragment - setupViewModel: NOTHING TO DO")
            } else {
                // Update
                notifyItemChanged(position)
                LoggingUtils.logDebug("Gelog", "AppsFragment - setupViewModel: UPDATED")
            }
            position++
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= 0 && position < items.size) {
            val view = holder.itemView as VIEW
            view.bind(items[position])
            view.setDraggable(true)
            view.getDraggableTouchView()?.let {
                // Starting the drag on touch-down lets the handle begin a drag without a long
                // press, and returning false leaves the event unconsumed.
                it.setOnTouchListener { _, event ->
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                        touchHelper.startDrag(holder)
                    false
                }
            }
        }
    }

    override fun onItemSwiped(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean {
        // Returning true accepts every move the touch callback reports.
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    class DraggableViewHolder<MODEL: Item, LISTENER: BaseItemView.ItemListener, VIEW>
    constructor(itemView: VIEW): RecyclerView.ViewHolder(itemView), SwipeableViewHolder
            where VIEW : DraggableItemView<MODEL, LISTENER> {

        override fun onItemSelected() {
            (itemView as VIEW).setDraggableSelected(true)
        }

        override fun onItemCleared() {
            (itemView as VIEW).setDraggableSelected(false)
        }
    }
}
