/*
 * Wraps a formatted postal address as a list Item whose item id is a hash of its text, id and
 * index.
 */
package app.contact.model

import app.ui.model.Item
import app.util.AndroidUtils

class Address(
    val id: Long? = null,
    var formatted: String,
    var index: Int = 0
) : Item {

    /**
     * Computed once at construction, so later changes to formatted or index do not update it and
     * the item id keeps the original values.
     */
    var key: Long = AndroidUtils.getStringHash("${this.formatted}:${this.id}:${this.index}")

    override fun getItemId(): Long = key

    override fun isSameItem(item: Item) = if (item is Address) {
        item.formatted == this.formatted
                && item.index == this.index
                && item.id == this.id
    } else false

    override fun equals(other: Any?) = (this === other ||
            ((other is Address)
                    && id == other.id
                    && formatted == other.formatted
                    && index == other.index))

    override fun hashCode() = 31 * (31 * (id?.hashCode() ?: 0) + formatted.hashCode()) + index

    override fun toString(): String {
        return "Address(id=$id, formatted=$formatted, index=$index)"
    }
}
