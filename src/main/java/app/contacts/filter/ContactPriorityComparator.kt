package app.contacts.filter

import app.contact.model.ContactGroup

class ContactPriorityComparator : Comparator<ContactGroup> {
    /**
     * Ranks mobile numbers first, then other numbers, emails, multi-items, unknown kinds, and notes
     * last; two groups of one kind are equal. c1 and c2 must not be null; !! throws otherwise.
     */
    override fun compare(c1: ContactGroup?, c2: ContactGroup?): Int {
        // case 1 : a is a mobile phone number
        if (c1!!.isMobilePhoneNumber()) {
            // always displays this kind of phone number
            return if (c2!!.isMobilePhoneNumber()) 0 else -1
        }
        // case 2 : contact is not a mobile phone number
        if (c1.isOtherPhoneNumber()) {
            // case 2.1 : a and b are phone numbers
            if (c2!!.isMobilePhoneNumber()) {
                // a is always hidden by b
                return 1
            }
            if (c2.isOtherPhoneNumber()) {
                return 0
            }
            // case 2.2 : if at least a is a phone number
            return -1
        }
        // if a is an email address
        if (c1.isEmail()) {
            // an email address is hidden by b
            // if b is a phone number
            if (c2!!.isMobilePhoneNumber() || c2.isOtherPhoneNumber()) {
                // always hide lowest priority email address
                return 1
            }
            if (c2.isEmail()) {
                return 0
            }
            // Emails come before multi-items, notes and unknown kinds.
            return -1
        }
        // if a is a multi-item
        if (c1.isMultiItem()) {
            // c1 is always hidden by b item
            // except if b is not a phone number or email address
            if (c2!!.isMobilePhoneNumber() || c2.isOtherPhoneNumber() || c2.isEmail()) {
                // A multi-item comes after any number or email.
                return 1
            }
            if (c2.isMultiItem()) {
                return 0
            }
            // A multi-item comes before notes and unknown kinds.
            return -1
        }
        // a is a note
        if (c1.isNote()) {
            // a is always hidden
            return if (c2!!.isNote()) 0 else 1
        }
        // else we don't know: after the kinds above, before notes
        if (c2!!.isNote()) {
            return -1
        }
        return if (c2.isMobilePhoneNumber() || c2.isOtherPhoneNumber() || c2.isEmail() || c2.isMultiItem()) 1 else 0
    }
}
