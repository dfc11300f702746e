package com.briledor.android.modules.dialer.contacts

import android.Manifest
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.ApplicationLauncher
import app.util.PermissionUtils
import app.analytics.Analytics
import app.util.DeviceUtils
import f.e.a.b.n.ui.showToast
import app.util.updateLiveData
import app.resources2.ContactsManager
import app.contacts.data.ContactsQuery
import app.contact.model.AndroidContact
import app.dialer.tabs.DialerStringRes
import com.briledor.android.library.ui.views.LoadingErrorView
import com.briledor.android.library.utils.BaseAndroidViewModel

/**
 * Loads favorite contacts once all permissions are granted, and drives the fragment through a
 * contacts LiveData and a UI event LiveData.
 */
class FavoriteContactsViewModel(application: Application) : BaseAndroidViewModel(application) {

    // region [ Nested Types ]

    companion object {
        /**
         * Loading needs all four. The request is offered while isAnyPermissionAskable holds;
         * otherwise the user is sent to the app settings.
         */
        val requiredPermissions =
            listOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
            )
    }

    sealed class UiEvent {
        data class RequestPermissions(val requestCode: Int, val permissions: List<String>) :
            UiEvent()
        data class ShowLoadingError(val data: LoadingErrorView.Data) : UiEvent()
    }

    // endregion [ Nested Types ]

    // region [ Fields ]

    private val repository = ContactsManager()

    /**
     * Limits the automatic request to one per view model. The fragment reloads on each resume and
     * permission result, so later denials show the error with a button instead of asking again.
     */
    private var permissionRequested = false

    private val contactsLiveData = MutableLiveData<List<AndroidContact>>()
    val contacts: LiveData<List<AndroidContact>> get() = contactsLiveData

    private val uiEventsLiveData = MutableLiveData<UiEvent>()
    val uiEvents: LiveData<UiEvent> get() = uiEventsLiveData

    // endregion [ Fields ]

    // region [ Operations ]

    fun onButtonClicked(data: LoadingErrorView.Data?) {
        // Ids come from the error data built in loadFavoriteContacts. Only 1 (permissions) has an
        // action; 2 (no favorites), 3 (load failure) and null do nothing.
        when (data?.id) {

            // Permission state
            1 -> {
                if (PermissionUtils.isAnyPermissionAskable(requireApplication(), requiredPermissions)) {
                    // When the permissions can be requested, we request them
                    uiEventsLiveData.updateLiveData(
                        UiEvent.RequestPermissions(809, requiredPermissions)
                    )
                } else {
                    // Else, we open the application settings
                    ApplicationLauncher.openAppSettings(requireApplication(), requireApplication().packageName)
                }
            }
        }
    }

    fun callContact(contact: AndroidContact) {
        val contactId = contact.adapterId
        val phones = ContactsQuery.getPhones(requireApplication().contentResolver, contactId)
        // A null phone list is handled like an empty one: both end in the no-number message.
        if (phones != null && phones.size == 1) {
            // Only one phone number -> we call directly
            Analytics.logSourcedEvent(requireApplication(), "Start_call", source = "Contacts_screen")
            // Analytics is logged only on this direct-call path.
            ApplicationLauncher.callNumber(requireApplication(), phones[0].phoneNumber)
        } else {
            if (phones != null && phones.size >= 2) {
                // Several phone numbers -> we let the user select the line to use
                DeviceUtils.openContactDetails(requireApplication(), contact.adapterId, true, true, false)
            } else {
                // No phone number -> we print a message
                showToast(requireApplication(), textRes = DialerStringRes.dialer_no_phone_number)
            }
        }
    }

    fun loadFavoriteContacts() {

        // Initial state
        uiEventsLiveData.updateLiveData(
            UiEvent.ShowLoadingError(
                LoadingErrorView.Data(mode = LoadingErrorView.Mode.LOADING)
            )
        )

        // When the permissions are granted, we can load the data ...
        if (PermissionUtils.areAllPermissionsGranted(requireApplication(), requiredPermissions)) {
            repository.getFavoriteContactsAsync(requireApplication()) {
                it
                    .onSuccess { contacts ->
                        if (contacts.isEmpty()) {
                            // An empty result is reported as error id 2 and leaves
                            // contactsLiveData unchanged.
                            uiEventsLiveData.updateLiveData(
                                UiEvent.ShowLoadingError(
                                    LoadingErrorView.Data(
                                        LoadingErrorView.Mode.ERROR,
                                        id = 2,
                                        titleRes = DialerStringRes.dialer_mod_favorite_contacts_error_no_favorite_contacts
                                    )
                                )
                            )

                        } else {
                            contactsLiveData.updateLiveData(contacts)
                        }
                    }
                    .onFailure {
                        uiEventsLiveData.updateLiveData(
                            UiEvent.ShowLoadingError(
                                LoadingErrorView.Data(
                                    LoadingErrorView.Mode.ERROR,
                                    id = 3,
                                    titleRes = DialerStringRes.dialer_mod_favorite_contacts_error_generic
                                )
                            )
                        )
                    }
            }
        } else {
            // Requests only once, and only while isAnyPermissionAskable holds. Otherwise the error
            // with button id 1 is shown, and its click retries the request or opens the settings.
            if (!permissionRequested && PermissionUtils.isAnyPermissionAskable(requireApplication(), requiredPermissions)) {
                // ... else we should request the permissions
                uiEventsLiveData.updateLiveData(
                    UiEvent.RequestPermissions(809, requiredPermissions)
                )
                permissionRequested = true
            } else {
                // When some permissions are blocked, we don't re-request it
                uiEventsLiveData.updateLiveData(
                    UiEvent.ShowLoadingError(
                        LoadingErrorView.Data(
                            LoadingErrorView.Mode.ERROR,
                            id = 1,
                            titleRes = DialerStringRes.dialer_mod_error_permissions_needed,
                            messageRes = DialerStringRes.dialer_mod_favorite_contacts_error_no_permissions_message,
                            buttonRes = DialerStringRes.common_next,
                            isButtonVisible = true,
                        )
                    )
                )
            }
        }
    }

    // endregion [ Operations ]

    // region [ Callbacks ]

    override fun onPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onPermissionsResult(requestCode, permissions, grantResults)
        // Reloads for any request code or result. After a denial permissionRequested is already
        // true, so the error with its button is shown.
        loadFavoriteContacts()
    }

    // endregion [ Callbacks ]

}
