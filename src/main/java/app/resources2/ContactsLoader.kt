/*
 * Wraps ContactsGetWorker and turns a null account list into an empty one before fetching all
 * contacts or the starred ones. It also reads a single contact back after passing it to
 * ContactStarredUpdater.setStarred.
 */
package app.resources2

import android.content.Context
import app.contact.model.Contact
import app.contact.model.ContactAccount
import app.contacts.data.ContactStarredUpdater
import com.briledor.android.modules.contacts.workers.ContactsGetWorker

class ContactsLoader {
    fun fetchContacts(context: Context, accounts: List<ContactAccount>?): List<Contact> {
        val contactsAccounts = accounts ?: emptyList()
        return ContactsGetWorker.getContacts(context, contactsAccounts)
    }

    fun fetchFavoriteContacts(context: Context, accounts: List<ContactAccount>?): List<Contact> {
        val contactsAccounts = accounts ?: emptyList()
        return ContactsGetWorker.getFavoriteContacts(context, contactsAccounts)
    }

    /**
     * The contact must have a non-null id, or the !! throws a NullPointerException; the returned
     * Contact comes from a fresh read, not from the argument.
     */
    fun refreshContact(context: Context, contact: Contact): Contact {
        //Update contact
        ContactStarredUpdater.setStarred(context, contact)
        //Get contact
        return ContactsGetWorker.getContact(context, contact.id!!)
    }
}
