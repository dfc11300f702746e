/*
 * Describes an account that stores contacts, where a type of "NULL" marks the placeholder account
 * that createNull builds and isNullAccount detects.
 */
package app.contact.model

import app.ui.model.Item
import app.util.AndroidUtils

class ContactAccount(
    val type: String,
    var name: String?,
    var isReadOnly: Boolean
) : Item {

    companion object {
        fun createNull(readOnly: Boolean) = ContactAccount(
            type = "NULL",
            name = null,
            isReadOnly = readOnly
        )
    }


    /**
     * Computed once from type and name, so renaming the account later leaves the item id
     * unchanged, and isReadOnly is not part of it.
     */
    private var hashValue: Long = AndroidUtils.getStringHash("${this.type}:${this.name}")

    fun isNullAccount(): Boolean = type == "NULL"

    /**
     * Ignores isReadOnly, unlike equals and isSameItem, so a read-only copy and a writable copy of
     * one account still match here.
     */
    fun isSameAccount(other: ContactAccount): Boolean = type == other.type && name == other.name


    /**
     * Item
     */

    override fun getItemId(): Long = hashValue

    override fun isSameItem(item: Item): Boolean = if (item is ContactAccount) {
        item.isReadOnly == this.isReadOnly
                && item.type == this.type
                && item.name == this.name
    } else false


    /**
     * Override
     */

    override fun equals(other: Any?) = (this === other ||
            ((other is ContactAccount)
                    && type == other.type
                    && name == other.name
                    && isReadOnly == other.isReadOnly))

    override fun hashCode() = 31 * (31 * type.hashCode() + (name?.hashCode() ?: 0)) + (if (isReadOnly) 1 else 0)

    override fun toString() = "ContactAccount(type=$type, name=$name, isReadOnly=$isReadOnly)"
}
