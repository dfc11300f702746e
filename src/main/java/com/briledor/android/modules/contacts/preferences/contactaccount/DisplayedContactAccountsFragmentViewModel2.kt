/*
 * Keeps the contact account list and the events that drive the selection fragment. Accounts are
 * loaded on ON_CREATE in an IO launch, each with its contact count and initially selected.
 * Selection lives in the mutable isSelected of each list item and is changed in place.
 * selectAllIfNoneSelected and finishWithSelection read that state and report through the events
 * LiveData.
 */
package com.briledor.android.modules.contacts.preferences.contactaccount

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.contacts.account.model.ContactAccountViewData
import app.contacts.data.ContactsAccountManager
import app.util.launchIo
import app.util.updateLiveData
import com.briledor.android.modules.contacts.workers.ContactsGetWorker
import com.briledor.android.library.utils.BaseAndroidViewModel

class DisplayedContactAccountsFragmentViewModel2(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Null until the first load completes. The load guard uses that null as "not loaded".
     */
    val contactAccounts = MutableLiveData<List<ContactAccountViewData>>()

    val events = MutableLiveData<ContactAccountsEvent>()

    /**
     * Lists the phone's contact accounts once, each with its number of contacts, all selected.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun loadContactAccounts() {
        // Stops a reload when the activity-scoped instance is reused by another fragment.
        if (contactAccounts.value != null) return
        launchIo {
            val context = requireApplication()
            // Calls getContacts once per account just to count contacts: three accounts mean three
            // calls.
            contactAccounts.updateLiveData(ContactsAccountManager.listAccounts(context).map { account ->
                ContactAccountViewData(account, ContactsGetWorker.getContacts(context, listOf(account)).size, true)
            })
        }
    }

    fun selectAllIfNoneSelected() {
        // Stays true for a null or empty list. Then nothing is flipped, but AllSelected is still
        // emitted.
        var noItemSelected = true
        contactAccounts.value?.forEach { item ->
            if (item.isSelected) {
                noItemSelected = false
            }
        }
        // For selections [false, false], both become true and AllSelected is sent. For [true,
        // false], nothing changes.
        if (noItemSelected) {
            contactAccounts.value?.forEach { item ->
                item.isSelected = true
            }
            events.updateLiveData(ContactAccountsEvent.AllSelected)
        }
    }

    fun finishWithSelection() {
        val selectedTypes = mutableListOf<String>()
        contactAccounts.value?.forEach { item ->
            if (item.isSelected) {
                // Two selected accounts of the same type add that type twice.
                selectedTypes += item.contactAccount.type
            }
        }
        events.updateLiveData(ContactAccountsEvent.FinishForResult(selectedTypes))
    }

    /**
     * AllSelected asks for a refresh, and FinishForResult carries the selected types.
     */
    sealed class ContactAccountsEvent {
        data class FinishForResult(val contactAccountTypes: List<String>) : ContactAccountsEvent()
        object AllSelected : ContactAccountsEvent()
    }
}
