package app.contacts.list.loader

import android.content.Context

import app.util.CoroutinesUtils
import app.resources2.ContactsLoader
import app.contacts.filter.filterContacts
import app.contact.model.Contact
import app.contact.model.ContactAccount
import app.contact.model.ContactNameComparator
import app.contacts.list.view.ContactNameFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs contact loads one at a time. A newer request replaces any pending one, and results reach
 * the callback only when no newer request is waiting.
 */
class LoadContactsStateMachine {
    private var appContext: Context? = null

    fun addLoadTask(contactNameFormat: ContactNameFormat, filter: String, accounts: List<ContactAccount>?) {
        CoroutinesUtils.launchIo {
            // Captures the context attached right now; with none attached, the task finishes with
            // empty results.
            val pending = LoadContactsTask(appContext, contactsManager, filter, contactNameFormat, accounts)
            // Only the latest request is kept; a pending one not yet started is overwritten.
            mutex.withLock {
                pendingTask = pending
            }

            processTasks()
        }
    }

    private var dirty = false
    fun markDirty() {
        dirty = true
    }

    private var pendingTask: LoadContactsTask? = null
    private var currentTask: LoadContactsTask? = null
    private val processing = AtomicBoolean(false)
    private val mutex = Mutex()
    private val contactsManager = ContactsLoader()
    private val loadedContacts = ArrayList<Contact>()

    private fun processTasks() {
        // Only one loop runs at a time. Later calls return at once, and the running loop picks up
        // their pending task.
        if (processing.getAndSet(true) == false) {
            CoroutinesUtils.launchIo {
                // prend le pending puis le swap au current
                while (true) {
                    // Taken, and the loop ended, under the lock addLoadTask stores under, so a
                    // request stored meanwhile is either taken here or starts a new loop.
                    val task = mutex.withLock {
                        pendingTask?.let {
                            pendingTask = null
                            currentTask = it
                        }

                        if (currentTask == null)
                            processing.set(false)
                        currentTask
                    } ?: break

                    val results = task.start().await()
                    // Results already superseded by a newer request are dropped.
                    if (mutex.withLock { pendingTask == null }) {
                        // seulement si la tâche suivant n'est pas déjà en place
                        callback?.onContactsLoaded(results.filter, results.results, results.favoriteResults)
                    }
                    currentTask = null
                }
            }
        }
    }

    inner class LoadContactsTask(private val context: Context?, private val contactsManager: ContactsLoader, val filter: String, val contactNameFormat: ContactNameFormat, private val accounts: List<ContactAccount>?) {
        val results = ArrayList<Contact>()
        val favoriteResults = ArrayList<Contact>()

        // TODO: faire l'opération en plusieurs étapes avec des callbacks avec les résultats intermédiaires
        fun start() = GlobalScope.async(Dispatchers.IO) {
            if (context != null) {
                // The full list is fetched once and cached; markDirty forces a refetch on the next
                // load. Favorite contacts are fetched on every load.
                if (loadedContacts.isEmpty() || dirty) {
                    val contacts = contactsManager.fetchContacts(context, accounts)
                    loadedContacts.clear()
                    loadedContacts.addAll(contacts)
                    dirty = false
                }

                // Works on a copy so filtering and sorting leave the cache untouched.
                results.addAll(loadedContacts)
                favoriteResults.addAll(contactsManager.fetchFavoriteContacts(context, accounts))

                results.filterContacts(filter)
                favoriteResults.filterContacts(filter)

                results.sortWith(ContactNameComparator(contactNameFormat))
                favoriteResults.sortWith(ContactNameComparator(contactNameFormat))
            }

            this@LoadContactsTask
        }
    }

    fun attach(context: Context) {
        appContext = context
    }

    /**
     * Clearing the callback stops delivery; a running task still completes.
     */
    fun detach() {
        appContext = null
        callback = null
    }

    var callback: Callback? = null

    interface Callback {
        fun onContactsLoaded(filter: String, results: List<Contact>, favoriteResults: List<Contact>)
    }

    // Met à jour la version mise en cache
    fun notifyContactChanged(contact: Contact) {
        // Only the favourite flag of the cached copy is updated; a contact absent from the cache
        // is ignored.
        CoroutinesUtils.runOrNull {
            loadedContacts.find { it.id == contact.id }?.also {
                it.isFavorite = contact.isFavorite
            }
        }
    }
}
