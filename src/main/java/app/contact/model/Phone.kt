/*
 * Models one phone number of a contact as a list Item, with its normalized form, owning account
 * and position. isSameItem compares only the number fields, index and account, so a copy with a
 * different phoneId or contactId still counts as the same item, while equals and hashCode also
 * include both ids.
 */
package app.contact.model

import app.ui.model.Item
import app.util.AndroidUtils

/**
 * Represents a phone number of a contact.
 */
class Phone constructor(
        val phoneId: Long? = null,
        var number: String,
        var normalizedNumber: String?,
        var account: ContactAccount,
        var index: Int = 0,
        var contactId: Long? = null) : Item {

    override fun isSameItem(item: Item): Boolean {
        return item is Phone &&
                item.normalizedNumber == normalizedNumber &&
                item.number == number &&
                item.index == index &&
                item.account == account
    }

    override fun getItemId(): Long {
        // With no phoneId, AndroidUtils.getRandomLong() is called again on every call, since no id
        // is stored.
        return phoneId ?: AndroidUtils.getRandomLong()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is Phone &&
                phoneId == other.phoneId &&
                number == other.number &&
                normalizedNumber == other.normalizedNumber &&
                account == other.account &&
                index == other.index && contactId == other.contactId)
    }

    /**
     * Combines each field with factor 31, using 0 for a null phoneId, normalizedNumber or
     * contactId.
     */
    override fun hashCode(): Int {
        var result = phoneId?.hashCode() ?: 0
        result = 31 * result + number.hashCode()
        result = 31 * result + (normalizedNumber?.hashCode() ?: 0)
        result = 31 * result + account.hashCode()
        result = 31 * result + index
        result = 31 * result + (contactId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Phone(id=$phoneId, number=$number, normalizedNumber=$normalizedNumber, account=$account, index=$index, contactId=$contactId)"
    }
}
