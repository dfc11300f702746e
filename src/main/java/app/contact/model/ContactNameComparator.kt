/*
 * Orders contacts by the name that nameFormat selects: the primary name for FirstName and the
 * alternative name for LastName.
 */
package app.contact.model

import app.contacts.list.view.ContactNameFormat
import app.contact.sort.ContactComparator

class ContactNameComparator(
    private val nameFormat: ContactNameFormat
) : Comparator<Contact> {

    private val collator: Comparator<String?> = ContactComparator()

    override fun compare(contact1: Contact?, contact2: Contact?): Int {
        // A null contact sorts before any non-null one. Otherwise both names are lowercased with
        // locale-independent rules and passed, possibly null, to ContactComparator.
        return if (contact1 == null && contact2 == null) {
            0
        } else if (contact1 == null) {
            -1
        } else if (contact2 == null) {
            1
        } else {
            val name1 = when (nameFormat) {
                ContactNameFormat.FirstName -> contact1.names?.resolvePrimaryName()
                ContactNameFormat.LastName -> contact1.names?.resolveAlternativeName()
            }?.lowercase()

            val name2 = when (nameFormat) {
                ContactNameFormat.FirstName -> contact2.names?.resolvePrimaryName()
                ContactNameFormat.LastName -> contact2.names?.resolveAlternativeName()
            }?.lowercase()

            collator.compare(name1, name2)
        }
    }
}
