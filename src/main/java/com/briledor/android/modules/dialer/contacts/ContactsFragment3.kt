/*
 * On every resume, looks up the embedded list fragment by its view id and, when that fragment has
 * an additional config, swaps in a copy with favorite contacts hidden before the base dialer
 * fragment resumes.
 */
package com.briledor.android.modules.dialer.contacts

import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import com.briledor.android.modules.contacts.ui.list.v2.fragment.ContactsListFragmentWithPreferences
import com.briledor.android.modules.dialer.common.AbstractDialerFragment

/**
 * Dialer tab embedding the contacts list
 */
class ContactsFragment3 : AbstractDialerFragment() {

    override fun onResume() {
        (childFragmentManager.findFragmentById(ViewIds.contactsFragEmbeddedContactListFragment) as? ContactsListFragmentWithPreferences)?.let {
            // A null config is left as it is, so nothing is hidden in that case.
            it.additionalConfig?.let { config ->
                it.additionalConfig = config.copy(isFavoriteContactsVisible = false)
            }
        }
        super.onResume()
    }

    override fun getLayoutId() = LayoutIds.dialer_mod_fragment_contacts

}
