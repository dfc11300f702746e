/*
 * Models one email address of a contact as a list Item, optionally tied to a contact id.
 */
package app.contact.model

import app.ui.model.Item
import app.util.AndroidUtils

/**
 * An email without an id gets a random item id, drawn once.
 */
class Email(
    val id: Long? = null,
    var address: String,
    var index: Int = 0,
    var contactId: Long? = null
) : Item {

    /**
     * Item
     */

    private val stableId = id ?: AndroidUtils.getRandomLong()

    override fun getItemId(): Long = stableId

    /**
     * Looks only at address and index, while equals also checks id and contactId. Two emails with
     * null ids never share an item id, because each one draws its own random value.
     */
    override fun isSameItem(item: Item): Boolean = if (item is Email) {
        item.address == this.address
                && item.index == this.index
    } else false


    /**
     * Override
     */

    override fun equals(other: Any?) = (this === other ||
            ((other is Email)
                    && id == other.id
                    && address == other.address
                    && index == other.index
                    && contactId == other.contactId))

    override fun hashCode() = 31 * (31 * (31 * (id?.hashCode() ?: 0) + address.hashCode()) + index) + (contactId?.hashCode() ?: 0)

    override fun toString(): String {
        return "Email(id=$id, address=$address, index=$index, contactId=$contactId)"
    }
}
