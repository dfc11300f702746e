/*
 * Turns a stored name-format string into an enum value: only "last_name_first" gives LastName, and
 * anything else gives FirstName.
 */
package app.contacts.list.view

enum class ContactNameFormat {
    FirstName, LastName;

    companion object {
        fun fromString(contactNameFormat: String) = when (contactNameFormat) {
            "last_name_first" -> LastName
            "first_name_first" -> FirstName
            else -> FirstName
        }
    }
}
