/*
 * Represents the whole favorites section as a single list item that holds the contacts and an
 * enabled flag. Two models count as the same item when their contact counts and flags match;
 * content comparison uses the Item default.
 */
package app.contacts.favorites.model

import app.contact.model.Contact
import app.ui.model.Item
import com.briledor.android.library.components.scrollbar.BriledorScrollBar

data class FavoriteContactsModel(val contacts: List<Contact>, val enabled: Boolean) : Item, BriledorScrollBar.ListItem {

    override fun isSameItem(item: Item): Boolean {
        if(item is FavoriteContactsModel){
            // Replacing one contact with another keeps the same identity.
            return contacts.size == item.contacts.size && enabled == item.enabled
        }
        return false
    }

    override fun hasSameContent(item: Item): Boolean {
        return super<Item>.hasSameContent(item)
    }

    override fun toString(): String {
        return "FavoriteContacts size=" + contacts.size
    }

    // Fixed stable id for this item
    override fun getItemId(): Long {
        return 9528306176L
    }
}
