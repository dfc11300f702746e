/*
 * Builds one list row from an inflated layout, shows an Action's icon and label in it, and
 * forwards clicks and long clicks to the listener held by the DraggableItemView base class. The
 * base class owns model and listener, so bind must call super first: the click handlers read model
 * and do nothing until it is set. The drag handle view and the lifted look of the selected row are
 * handed to the base class through the two overrides at the end.
 */
package lib.base.app.launcher.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.launcher.apps.Action
import app.ui.recycler.draggable.DraggableItemView
import app.ui.recycler.headerfooter.BaseItemView
import com.briledor.android.launcher.R
import com.briledor.android.modules.launcher.icon.IconView

/**
 * Row of an ordered list of actions: icon, label and a handle to drag the row to another place.
 */
class LauncherItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : DraggableItemView<Action, LauncherItem.Listener>(context, attrs, defStyleAttr) {

    interface Listener : BaseItemView.ItemListener {
        fun onItemClick(item: LauncherItem, action: Action)

        fun onItemLongClick(item: LauncherItem, action: Action)
    }

    init {
        inflate(context, R.layout.launcher_view_launcher_item, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The same pixel value is used above and below the row, while left and right stay at zero.
        val padding = context.resources.getDimensionPixelSize(R.dimen.lib_launcher_list_item_paddingTop)
        setPadding(0, padding, 0, padding)
        // A click that arrives before any bind finds model null and is ignored.
        setOnClickListener { model?.let { listener?.onItemClick(this, it) } }
        setOnLongClickListener {
            model?.let { listener?.onItemLongClick(this, it) }
            // Returns true, consuming the long click, only for a bound row; an unbound row leaves
            // the event unhandled.
            model != null
        }
    }

    override fun bind(model: Action) {
        // super.bind stores the model that the click listeners above read later.
        super.bind(model)
        model.loadIconInto(findViewById<IconView>(R.id.launcherItemIconView))
        findViewById<TextView>(R.id.launcherItemTextView).text = model.resolveLabel(context)
    }

    /**
     * May return null if the layout lacks the handle view, since findViewById is used without a
     * check.
     */
    override fun getDraggableTouchView(): View? = findViewById(R.id.launcherItemDragImageView)

    override fun setDraggableSelected(selected: Boolean) {
        // The dragged row is lifted and faded so that it stands out from the others
        alpha = if (selected) 0.7f else 1f
        // The elevation is 8 dp converted to pixels, for example 8 × 3.0 = 24 px on a density-3.0
        // screen; 0f drops the row back to the list plane.
        translationZ = if (selected) resources.displayMetrics.density * 8 else 0f
    }
}
