/*
 * Wraps a contact account with its contact count and a mutable selection flag as a list item.
 * Identity and content are kept apart: isSameItem and getItemId depend on the account alone, while
 * equals and hashCode also cover count and selection. So two instances can be the same item yet
 * unequal.
 */
package app.contacts.account.model

import app.ui.model.Item
import app.contact.model.ContactAccount

class ContactAccountViewData(val contactAccount: ContactAccount, val contactCount: Int, var isSelected: Boolean) : Item {

    override fun isSameItem(item: Item): Boolean {
        // Uses the account's isSameAccount rather than equals, so a changed count or selection
        // still counts as the same item.
        return item is ContactAccountViewData && item.contactAccount.isSameAccount(this.contactAccount)
    }

    // The account's id, the same for every instance built for that account.
    override fun getItemId(): Long {
        return contactAccount.getItemId()
    }

    /**
     * Instances built at different times are equal when account, count and selection match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactAccountViewData) return false

        if (contactAccount != other.contactAccount) return false
        if (contactCount != other.contactCount) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contactAccount.hashCode()
        result = 31 * result + contactCount
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "ContactAccountViewData(contactAccount=$contactAccount, contactCount=$contactCount, isSelected=$isSelected)"
    }


}
