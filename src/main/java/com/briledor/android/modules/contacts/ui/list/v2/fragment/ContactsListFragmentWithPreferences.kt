/*
 * Before the base class resumes, rebuilds additionalConfig from the stored preferences: the name
 * format, the contact accounts, and a flag asking for the list to be invalidated only when the
 * name format changed.
 */
package com.briledor.android.modules.contacts.ui.list.v2.fragment

import app.util.LoggingUtils
import contacts.accounts.preferences.PreferencesManager
import app.contacts.list.view.ContactNameFormat

class ContactsListFragmentWithPreferences : ContactsListFragment() {
    override fun onResume() {
        // Read before additionalConfig is replaced, so the copy below can compare the old format
        // with the new one.
        val contactNameFormat = additionalConfig.contactNameFormat

        LoggingUtils.logDebug("ContactsListFragmentWithPreferences", "onResume: isNameFormattedByFirstName=" + PreferencesManager.preferences.isNameFormattedByFirstName)
        LoggingUtils.logDebug("ContactsListFragmentWithPreferences", "onResume: isNameFormattedByLastName=" + PreferencesManager.preferences.isNameFormattedByLastName)

        // Only the first-name flag decides the format, so any other combination, including both
        // flags false, selects LastName.
        val newContactNameFormat = if (PreferencesManager.preferences.isNameFormattedByFirstName) {
            ContactNameFormat.FirstName
        } else {
            ContactNameFormat.LastName
        }

        additionalConfig = additionalConfig.copy(
                contactNameFormat = newContactNameFormat,
                contactsAccounts = PreferencesManager.preferences.contactAccounts,
                invalidateList = contactNameFormat != newContactNameFormat
        )

        // Called after the copy, so whatever the base class does on resume sees the updated
        // config.
        super.onResume()
    }
}
