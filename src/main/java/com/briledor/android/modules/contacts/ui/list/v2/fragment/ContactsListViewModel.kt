/*
 * Keeps the state of a contacts list screen by loading contacts through a LoadContactsStateMachine
 * and publishing results, screen state codes, errors and one-off view actions through LiveData.
 * The lifecycle hooks need ON_CREATE first, which attaches the loader and registers this object as
 * its callback, before any load task is queued. On resume, a tablet with the tablet launcher
 * installed binds a LauncherServiceConnection whose updates set the sort order and accounts and
 * then reload; any other device reloads with the current settings. Every reload goes through
 * checkPermissionsAndLoad, which either queues a load task or asks for or reports missing
 * permissions. The loader answers in onContactsLoaded, which drops stale results for older search
 * queries.
 */
package com.briledor.android.modules.contacts.ui.list.v2.fragment

import android.Manifest
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.resources2.ContactsLoader
import com.briledor.android.launcher.R
import app.contacts.list.loader.LoadContactsStateMachine
import app.contacts.list.view.ContactNameFormat
import app.contact.model.Contact
import app.contact.model.ContactAccount
import app.util.ApplicationLauncher
import app.util.DeviceUtils2
import app.util.ErrorData
import app.util.PermissionUtils
import app.analytics.Analytics
import app.util.launchIo
import app.launcher.sharing2.LauncherServiceConnection
import f.e.a.b.n.ui.showToast
import app.util.updateLiveData
import com.briledor.android.library.components.fragments.BriledorFragment.Config
import com.briledor.android.library.utils.BaseAndroidViewModel

class ContactsListViewModel(
    application: Application,
) : BaseAndroidViewModel(application), LoadContactsStateMachine.Callback {

    /**
     * Makes the permission prompt happen at most once per ViewModel; after that, missing
     * permissions always lead to the error state.
     */
    private var permissionRequested: Boolean = false
    /**
     * Set only when the sort order or displayed accounts really change, and cleared by the next
     * non-empty load, which then emits a single Reset action.
     */
    private var hasPendingChanges = false

    /**
     * Its askPermissions flag decides whether a prompt may be shown; while it is null, no prompt
     * is ever shown.
     */
    private var fragmentData: ContactsListFragment.AdditionalConfig? = null
    /**
     * On each service update, the launcher's name format and account types replace the current
     * settings, and the loader is marked dirty so the reload is not skipped.
     */
    private val contactsObserver = LauncherServiceConnection {
        setSortOrder(ContactNameFormat.fromString(it.contactNameFormat))
        setDisplayedAccounts(it.contacts.map { type ->
            ContactAccount(type, null, false)
        })
        contactsLoader.markDirty()
        checkPermissionsAndLoad()
    }

    /* fields */
    private val contactsLoader = LoadContactsStateMachine()
    private val contactsRepository = ContactsLoader()
    private var sortOrder: ContactNameFormat = ContactNameFormat.FirstName
    private var displayedAccounts: List<ContactAccount> = emptyList()

    /* LiveData */
    var contactsLiveData = MutableLiveData<Pair<List<Contact>, List<Contact>>>()
    val actionLiveData = MutableLiveData<ViewAction>()
    val stateLiveData = MutableLiveData<Int>()
    val errorLiveData = MutableLiveData<ErrorData>()

    /**
     * An empty query means an unfiltered load; loads are tagged with this value so that stale
     * results can be spotted.
     */
    private var searchQuery: String = ""

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreateActions() {
        // The loader is attached to the application context before the callback is set;
        // onDestroyActions detaches it again.
        contactsLoader.attach(requireApplication())
        contactsLoader.callback = this
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroyActions() {
        contactsLoader.detach()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseActions() {
        // Runs on every tablet, even when onResumeActions did not bind because the launcher was
        // missing.
        if (DeviceUtils2.isTablet(requireApplication())) {
            LauncherServiceConnection.unbind(requireApplication(), contactsObserver)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeActions() {
        // With the launcher, loading waits for the service's settings; otherwise it reloads at
        // once with the settings already held.
        if (DeviceUtils2.isTablet(requireApplication()) &&
            ApplicationLauncher.isTabletLauncherInstalled(requireApplication())
        ) {
            LauncherServiceConnection.bind(requireApplication(), contactsObserver)
        } else {
            contactsLoader.markDirty()
            checkPermissionsAndLoad()
        }
    }

    /**
     * Return the current sort order for contacts sorting
     */
    fun getSortOrder(): ContactNameFormat {
        return sortOrder
    }

    /**
     * Requests the contacts, phone state and storage permissions
     */
    fun requestPermissions(requestCode: Int) {
        // Emits every permission in allPermissions to the observers of actionLiveData, whatever
        // the request code.
        actionLiveData.updateLiveData(ViewAction.AskPermissions(allPermissions))
    }

    /**
     * Inverts state of the favorite contact
     */
    fun invertFavoriteContact(contact: Contact) {
        // A contact from the SIM account cannot be a favorite
        if (contact.hasUsimAccount()) {
            // The favorite flag is not toggled in this case; the user gets a dialog with an OK
            // button instead.
            actionLiveData.updateLiveData(
                ViewAction.ShowErrorDialog(
                    ErrorData(
                        id = 0,
                        textId = R.string.contacts_cannot_add_sim_contact_as_favorite_popup_message,
                        buttonTextId = R.string.common_ok,
                    )
                )
            )
        } else {
            // The flag is flipped in memory before the refresh, so even when the refresh fails and
            // a toast is shown, the toggled contact is still passed to the loader and the view,
            // and then reloaded.
            launchIo {
                contact.isFavorite = !contact.isFavorite

                // Refresh the contact and update the model
                val result = runCatching {
                    contactsRepository.refreshContact(requireApplication(), contact)
                }
                if (result.isFailure)
                    showToast(requireApplication(), textRes = R.string.common_error)

                contactsLoader.notifyContactChanged(contact)
                actionLiveData.updateLiveData(ViewAction.UpdateContact(contact))
                checkPermissionsAndLoad()
            }
        }
    }

    /**
     * Loads contacts when the contacts permissions are granted, otherwise asks for them
     * or reports the missing permissions
     */
    fun checkPermissionsAndLoad() {

        // Only the two contacts permissions gate loading; the phone and storage permissions are
        // asked for alongside them but are never required.
        val hasAllAndroidPermissions =
            PermissionUtils.areAllPermissionsGranted(requireApplication(), *contactsPermissions)

        if (hasAllAndroidPermissions) {
            contactsLoader.addLoadTask(sortOrder, searchQuery, displayedAccounts)
        } else {
            // A prompt needs three things: no earlier prompt, a fragment config with
            // askPermissions true, and at least one of the five permissions still askable.
            // Otherwise error 900 with an authorize button and state 43 are published.
            val shouldRequestPermissions = !permissionRequested &&
                fragmentData?.askPermissions == true &&
                PermissionUtils.isAnyPermissionAskable(requireApplication(), *allPermissions)
            if (shouldRequestPermissions) {
                permissionRequested = true
                actionLiveData.updateLiveData(ViewAction.AskPermissions(allPermissions))
            } else {
                errorLiveData.updateLiveData(
                    ErrorData(
                        id = 900,
                        textId = R.string.contacts_app_error_no_permissions,
                        buttonTextId = R.string.common_authorize,
                    )
                )
                // error state
                stateLiveData.updateLiveData(43)
            }
        }
    }

    fun setDisplayedAccounts(value: List<ContactAccount>) {
        // The setters only record the change and never reload; for example, setting FirstName
        // while it is already FirstName leaves hasPendingChanges untouched.
        if (displayedAccounts != value) {
            hasPendingChanges = true
        }
        displayedAccounts = value
    }

    fun setSortOrder(value: ContactNameFormat) {
        if (sortOrder != value) {
            hasPendingChanges = true
        }
        sortOrder = value
    }

    fun applyFragmentData(additionalConfig: ContactsListFragment.AdditionalConfig?) {
        fragmentData = additionalConfig

        // Null fields keep the current sort order and accounts.
        additionalConfig?.contactNameFormat?.let { setSortOrder(it) }
        additionalConfig?.contactsAccounts?.let { setDisplayedAccounts(it) }
    }

    fun setSearchQuery(value: String) {
        // Each change queues a new load; results for earlier queries are then dropped by
        // onContactsLoaded.
        searchQuery = value
        checkPermissionsAndLoad()
    }

    fun applyConfig(config: Config) {
        // Nothing to apply for this screen
    }

    /*==============================================================================================
     *  LoadContactsStateMachine callback
     *==============================================================================================
     */
    override fun onContactsLoaded(filter: String, contacts: List<Contact>, favoriteContacts: List<Contact>) {

        // For example, if the user types "an" and then "ann", the result for "an" arrives while
        // searchQuery is "ann" and is ignored.
        if (filter != searchQuery) {
            // Newer task must complete
            return
        }

        // Both branches act alike: an empty result clears the list and shows a no-contacts error
        // without a button; a non-empty one publishes favorites and contacts and, if changes are
        // pending, one Reset.
        if (searchQuery.isNotEmpty()) {
            if (contacts.isEmpty()) {
                errorLiveData.updateLiveData(
                    ErrorData(
                        id = 0,
                        textId = R.string.contacts_module_error_no_contacts_found,
                        isButtonVisible = false,
                    )
                )
                contactsLiveData.updateLiveData(Pair(emptyList(), emptyList()))
                // error state
                stateLiveData.updateLiveData(43)
            } else {
                contactsLiveData.updateLiveData(Pair(favoriteContacts, contacts))
                // loaded state
                stateLiveData.updateLiveData(44)
                if (hasPendingChanges) {
                    hasPendingChanges = false
                    actionLiveData.updateLiveData(ViewAction.Reset)
                }
            }
        } else {
            if (contacts.isEmpty()) {
                errorLiveData.updateLiveData(
                    ErrorData(
                        id = 0,
                        textId = R.string.contacts_module_error_no_contacts_found,
                        isButtonVisible = false,
                    )
                )
                contactsLiveData.updateLiveData(Pair(emptyList(), emptyList()))
                stateLiveData.updateLiveData(43)
            } else {
                contactsLiveData.updateLiveData(Pair(favoriteContacts, contacts))
                stateLiveData.updateLiveData(44)
                if (hasPendingChanges) {
                    hasPendingChanges = false
                    actionLiveData.updateLiveData(ViewAction.Reset)
                }
            }
        }

        // Analytics counts are recorded only for unfiltered loads, so they reflect the whole
        // address book.
        if (filter.isEmpty()) {
            Analytics.setUserProperties(
                requireApplication(),
                mapOf(
                    "num_all_contacts" to contacts.size.toString(),
                    "num_fav_contacts" to favoriteContacts.size.toString(),
                ),
            )
        }
    }

    /*==============================================================================================
     *  Permissions callbacks
     *==============================================================================================
     */
    override fun onPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onPermissionsResult(requestCode, permissions, grantResults)

        // Reloads only when the contacts permissions are granted; a refusal shows no error from
        // here.
        val hasAllAndroidPermissions =
            PermissionUtils.areAllPermissionsGranted(requireApplication(), *contactsPermissions)
        if (hasAllAndroidPermissions) {
            checkPermissionsAndLoad()
        }
    }

    /**
     * One-off commands for the view, delivered through actionLiveData.
     */
    sealed class ViewAction {
        data class AskPermissions(val permissions: Array<String>) : ViewAction()
        data class UpdateContact(val contact: Contact) : ViewAction()
        data class ShowErrorDialog(val error: ErrorData) : ViewAction()
        object Reset : ViewAction()
    }

    companion object {
        val contactsPermissions = arrayOf(
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
        )

        val phonePermissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )

        /**
         * Five entries, with the two contacts permissions first and the phone and storage
         * permissions after them.
         */
        val allPermissions = contactsPermissions + phonePermissions
    }
}
