/*
 * Holds one contacts account as a selectable list row, with its display label, checked flag, icon
 * and contact count. It has two notions of sameness: isSameItem and isSameAccount compare only
 * name and type, while equals and hashCode also compare formattedName, checked and the adapter
 * item id. The companion builds the row that stands for all accounts.
 */
package app.contacts.data

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.briledor.android.launcher.R
import app.ui.model.Item
import app.util.AndroidUtils

class ContactsAccount(
        val name: String,
        val type: String,
        var formattedName: String = name,
        var checked: Boolean = false,
        private val adapterItemId: Long = AndroidUtils.getRandomLong()) : Item {

    companion object {
        fun createAllContactsAccount(context: Context, contactCount: Int): ContactsAccount {
            val name = context.getString(R.string.contacts_name_all_accounts)
            // Name and type are both "all_contacts", so isSameAccount matches this row only
            // against an account with that same pair.
            val account = ContactsAccount("all_contacts", "all_contacts", name)
            account.contactCount = contactCount
            account.icon = ContextCompat.getDrawable(context, R.drawable.ic_contacts)
            return account
        }
    }

    var icon: Drawable? = null
    var contactCount: Int = 0

    override fun isSameItem(item: Item): Boolean {
        // The same account, whatever its checked state: the adapter finds its row by this.
        return item is ContactsAccount && isSameAccount(item)
    }

    /**
     * Each instance gets a random id unless one is passed in, so the id belongs to the object
     * rather than to the account.
     */
    override fun getItemId(): Long {
        return adapterItemId
    }

    fun isSameAccount(contactsAccount: ContactsAccount): Boolean {
        return name == contactsAccount.name && type == contactsAccount.type
    }

    override fun toString() =
            "ContactsAccount(name=$name, type=$type, formattedName=$formattedName, isChecked=$checked, adapterItemId=${getItemId()})"

    /**
     * icon and contactCount are left out of both equals and hashCode, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Because the item id is part of equality, two accounts built separately with the same
        // name, type, label and checked state are equal only if both were given the same
        // adapterItemId.
        return if (other is ContactsAccount) {
            name == other.name
                    && type == other.type
                    && formattedName == other.formattedName
                    && checked == other.checked
                    && getItemId() == other.getItemId()
        } else false
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + formattedName.hashCode()
        result = 31 * result + (if (checked) 1 else 0)
        // The item id feeds the hash too, which matches its use in equals.
        result = 31 * result + getItemId().hashCode()
        return result
    }
}
