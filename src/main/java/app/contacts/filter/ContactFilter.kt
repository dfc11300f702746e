/*
 * Filters a contact list in place by a search text, keeping contacts whose display name or one of
 * whose phone numbers contains it.
 */
package app.contacts.filter

import app.contact.model.Contact
import f.e.a.b.n.ui.normalize
import java.util.Locale

fun List<Contact>.filterContacts(filter: String) {
    // If there's nothing to filter on, leave the list unchanged
    if (filter.isEmpty()) {
        return
    }
    synchronized(this) {
        val searchText = filter.normalize()
            .lowercase(Locale.getDefault())
            .trim()
        // Only an ArrayList is changed; a list of any other kind is left as it is.
        if (this is ArrayList<*>) {
            val data = this as ArrayList<Contact>
            data.removeAll { contact ->
                val name = contact.names?.displayName?.normalize()?.lowercase(Locale.getDefault())?.trim()
                val phones = contact.phones
                var hasMatchingPhoneNumber = false
                for (item in phones) {
                    val number = item.number.trim()
                    // Numbers are only trimmed, while the search text is also normalized and
                    // lowercased, so the number's own characters must match, e.g. "555" in
                    // "555-0100".
                    if (number.contains(searchText)) {
                        hasMatchingPhoneNumber = true
                    }
                }
                // Elvis binds tighter than ||, so a contact without a display name is always kept.
                val show = name?.contains(searchText) ?: true || hasMatchingPhoneNumber
                show.not()
            }
        }
    }
}
