/*
 * Holds the contact accounts for the display-accounts screen, their check marks and the screen
 * state id, and talks to the activity through LiveData. Loading starts in refreshIfPermitted,
 * which requests the saved preferences and starts a 5-second timeout. onPreferencesLoaded then
 * fetches the accounts, marks the ones the preferences list, publishes them and switches to the
 * list state. toggleAccount treats the entry at index 0 as the all-accounts choice, keeps it apart
 * from the other accounts, and emits a row-update event for each change.
 */
package com.briledor.android.modules.contacts.preferences

import android.Manifest
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.PermissionUtils2
import app.util.UiUtils
import app.util.logDebug
import app.util.updateLiveData
import app.resources2.ContactsManager
import com.briledor.android.launcher.R
import contacts.accounts.preferences.PreferencesManager
import app.contacts.data.ContactsAccount
import com.briledor.android.library.utils.BaseAndroidViewModel
import java.util.Timer
import java.util.TimerTask

class DisplayedContactAccountsViewModel(application: Application) :
        BaseAndroidViewModel(application),
        PreferencesManager.PreferencesListener {

    /**
     * These are one-shot commands for the activity; UpdateItem refreshes a row by its account and
     * UpdateItemAt by its position.
     */
    sealed class UiEvent {
        data class UpdateItem(val contactsAccount: ContactsAccount) : UiEvent()
        data class UpdateItemAt(val position: Int) : UiEvent()
        data class AskPermissions(val requestCode: Int, val permissions: Array<String>) : UiEvent()
        data class Finish(val any: Any? = null) : UiEvent()
    }

    val repository = ContactsManager()

    // Data
    private val displayedAccounts = MutableLiveData<List<ContactsAccount>>()
    val accounts: LiveData<List<ContactsAccount>> = displayedAccounts

    /**
     * Builds "name:type" for each checked account; for example, name "a" with type "b" gives
     * "a:b". Before any accounts load, the list is empty.
     */
    fun getDisplayedAccountNames(): ArrayList<String> {
        val displayAccountNames = arrayListOf<String>()
        for (account in accounts.value ?: listOf()) {
            if (account.checked) {
                displayAccountNames.add("${account.name}:${account.type}")
            }
        }
        return displayAccountNames
    }

    // Ui; state ids bound in the activity: 101 loading, 402 list, 332 error
    val stateLiveData = MutableLiveData<Int>()
    val uiEvents = MutableLiveData<UiEvent>()

    // Listeners
    override fun onPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the request made by checkPermissionsAndLoad is handled here. A refusal shows the
        // error state, while a grant leaves loading to refreshIfPermitted.
        if (requestCode == 909) {
            if (!PermissionUtils2.checkPermissions(requireApplication(), *PERMISSIONS)) {
                stateLiveData.updateLiveData(332)
            }
        }
    }

    // Interactions
    fun checkPermissionsAndLoad() {
        // Loading is shown first, so when permissions are already granted this state stays until
        // onPreferencesLoaded posts 402.
        stateLiveData.updateLiveData(101)
        if (!PermissionUtils2.checkPermissions(requireApplication(), *PERMISSIONS)) {
            uiEvents.updateLiveData(UiEvent.AskPermissions(909, PERMISSIONS))
        }
    }

    fun toggleAccount(contactsAccount: ContactsAccount) {
        // The object is flipped in place, so the change is seen through accounts.value and by the
        // adapter row holding it.
        contactsAccount.checked = !contactsAccount.checked

        // Checking all_contacts clears every entry after index 0, while toggling any other account
        // clears index 0. Example: with [all_contacts on, A, B], tapping A turns A on and
        // all_contacts off. Tapping A again turns it off, which leaves nothing checked, so index 0
        // is switched back on below.
        if (contactsAccount.checked && contactsAccount.type == "all_contacts") {
            accounts.value?.let { accounts ->
                for (i in accounts.indices) {
                    val ca = accounts[i]
                    if (i > 0) {
                        ca.checked = false
                    }
                    uiEvents.updateLiveData(UiEvent.UpdateItem(ca))
                }
            }
        } else {
            // Uncheck the first item, refresh the clicked account
            accounts.value?.getOrNull(0)?.run {
                checked = false
            }
            uiEvents.updateLiveData(UiEvent.UpdateItemAt(0))
            uiEvents.updateLiveData(UiEvent.UpdateItem(contactsAccount))
        }

        // At least one account must stay checked; when none is, index 0 is checked again.
        val checked = accounts.value?.any { it.checked } ?: false
        if (!checked) {
            accounts.value?.getOrNull(0)?.run { this.checked = true }
            uiEvents.updateLiveData(UiEvent.UpdateItemAt(0))
        }
    }

    // Init
    var preferencesReceived: Boolean = false
    var timeoutTask: TimerTask? = null

    fun refreshIfPermitted() {
        if (PermissionUtils2.checkPermissions(requireApplication(), *PERMISSIONS)) {
            PreferencesManager.requestPreferences(requireApplication(), this)
            scheduleTimeout()
        }
    }

    fun scheduleTimeout() {
        // Cancelling the previous task keeps an earlier timeout from firing when a refresh runs
        // again on resume.
        timeoutTask?.cancel()
        // A new non-daemon Timer is made on each call, and run executes on that timer's thread,
        // not on the main thread.
        val timer = Timer("AskPreferencesTimeoutTimer", false)
        val task = object : TimerTask() {
            override fun run() {
                // This fires only if onPreferencesLoaded has not arrived; it shows the toast and
                // sends Finish to close the screen.
                if (!preferencesReceived) {
                    UiUtils.showToast(requireApplication(), textRes = R.string.contacts_displayed_contact_accounts_timeout_error)
                    uiEvents.updateLiveData(UiEvent.Finish())
                }
            }
        }
        timer.schedule(task, 5000L)
        timeoutTask = task
    }


    override fun onPreferencesLoaded(preferences: PreferencesManager.Preferences) {
        logDebug("Gelog", "DisplayedContactAccountsViewModel - onPreferencesUpdated: preferences=$preferences")
        preferencesReceived = true
        // preferencesReceived is set before the async fetch, so the timeout stays quiet even if
        // fetching takes longer than 5 seconds.
        repository.getContactsAccountsAsync(requireApplication()) {
            it.onSuccess { accounts ->
                for (account in accounts) {
                    // An account is checked when the preferences list has an entry with the same
                    // type and name.
                    account.checked = preferences.displayedContactAccounts.firstOrNull { ca -> ca.type == account.type && ca.name == account.name } != null
                }

                val checked = accounts.any { it.checked }
                // When nothing saved matches, the first all_contacts account is checked as the
                // default.
                if (!checked) {
                    accounts.firstOrNull { it.type == "all_contacts" }?.run {
                        this.checked = true
                    }
                }

                // Only a successful fetch publishes; on failure, neither the list nor the state
                // changes.
                displayedAccounts.updateLiveData(accounts)
                stateLiveData.updateLiveData(402)
            }
        }
    }

    companion object {
        /**
         * Both read and write contacts must be granted for any permission check here to pass.
         */
        private val PERMISSIONS = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
        )
    }
}
