/*
 * Shows a single button row, and clicking it passes this view to the Listener. The row has no
 * data, so AddRemoveItemModel only supplies a fixed item identity and bind leaves the views as
 * inflated.
 */
package app.contacts.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button

import app.ui.model.Item
import app.ui.recycler.headerfooter.BaseItemView
import app.resources2.AppIds
import app.resources2.AppLayouts

class AddRemoveItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<AddRemoveItemView.AddRemoveItemModel, AddRemoveItemView.Listener>(context, attrs, defStyleAttr) {
    override var listener: Listener? = null

    init {
        inflate(context, AppLayouts.view_add_remove_item, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<Button>(AppIds.buttonAddRemoveItem).setOnClickListener {
            listener?.onAddRemoveClick(this)
        }
    }

    override fun bind(model: AddRemoveItemModel) {

    }

    interface Listener : BaseItemView.ItemListener {
        fun onAddRemoveClick(view: AddRemoveItemView)
    }

    class AddRemoveItemModel : Item {
        /**
         * The same constant for every instance, so each AddRemoveItemModel reports one id.
         */
        private val itemId = 0x3FFFFFFFFFFFFFFF

        /**
         * Matches every other AddRemoveItemModel, so all instances are the same item.
         */
        override fun isSameItem(item: Item) = item is AddRemoveItemModel
        override fun getItemId() = itemId
    }
}
