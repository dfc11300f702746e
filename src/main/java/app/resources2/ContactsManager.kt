/*
 * Runs contact queries in a coroutine started by launchIo and hands each result to a callback
 * inside withContextMain. Each method returns the Job of that launch. Account loading reports
 * success and failure as Result values, while favorites are sorted by name if requested and always
 * delivered as Result.success.
 */
package app.resources2

import android.content.Context
import app.contact.model.AndroidContact
import app.contacts.data.ContactsAccount
import app.contacts.data.ContactsQuery
import app.contacts.data.ContactsWorker
import app.contacts.filter.ContactNameComparator
import app.util.launchIo
import app.util.withContextMain
import kotlinx.coroutines.Job
import java.util.Collections

class ContactsManager {

    /**
     * Fetch contacts accounts
     */
    fun getContactsAccountsAsync(context: Context, resultListener: (Result<List<ContactsAccount>>) -> Unit): Job {
        return launchIo {
            try {
                val accounts = ContactsWorker.getContactsAccounts(context)
                withContextMain {
                    resultListener(Result.success(accounts))
                }
            }
            catch (e: Exception) {
                withContextMain {
                    resultListener(Result.failure(e))
                }
            }
        }
    }


    /**
     * Fetch favorite contacts
     */
    fun getFavoriteContactsAsync(context: Context, sortAsc: Boolean = true, sortDesc: Boolean = false, resultListener: (Result<List<AndroidContact>>) -> Unit): Job {
        return launchIo {
            val favorites = ContactsQuery.getFavorites(context, null)
            // sortDesc is checked only when sortAsc is false, so the defaults sort with
            // ContactNameComparator(false). When both flags are false, the query order is kept.
            if (sortAsc) {
                Collections.sort(favorites, ContactNameComparator(false))
            }
            else if (sortDesc) {
                Collections.sort(favorites, ContactNameComparator(true))
            }
            withContextMain {
                resultListener(Result.success(favorites))
            }
        }
    }
}
