/*
 * Base row view for draggable lists: subclasses supply the drag handle and the selected styling,
 * and setDraggable shows or hides that handle.
 */
package app.ui.recycler.draggable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.ui.model.Item
import app.ui.recycler.headerfooter.BaseItemView

abstract class DraggableItemView<MODEL: Item, LISTENER: BaseItemView.ItemListener> @JvmOverloads constructor(context: Context,
                                                                                   attrs: AttributeSet? = null,
                                                                                   defStyleAttr: Int = 0):
        BaseItemView<MODEL, LISTENER>(context, attrs, defStyleAttr)
{
    abstract fun getDraggableTouchView(): View?

    abstract fun setDraggableSelected(selected: Boolean)

    fun setDraggable(draggable: Boolean) {
        // Hiding uses GONE, so the handle takes no layout space, and without a handle view this
        // call does nothing.
        getDraggableTouchView()?.visibility = if (draggable) View.VISIBLE else View.GONE
    }
}
