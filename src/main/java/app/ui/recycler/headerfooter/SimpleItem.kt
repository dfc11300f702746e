/*
 * Row whose identity is a random Long drawn once when it is constructed. Two instances match under
 * isSameItem only when both are SimpleItem and their random ids are equal.
 */
package app.ui.recycler.headerfooter

import app.ui.model.Item
import app.util.AndroidUtils

class SimpleItem : Item {
    private val itemId: Long? = AndroidUtils.getRandomLong()

    override fun isSameItem(item: Item): Boolean {
        return (item is SimpleItem && item.getItemId() == this.getBoxedId())
    }

    override fun hasSameContent(item: Item): Boolean {
        return super.isSameItem(item)
    }

    override fun getItemId(): Long {
        // The field is initialised at construction, and !! throws if it holds null.
        return getBoxedId()!!
    }

    fun getBoxedId(): Long? = itemId
}
