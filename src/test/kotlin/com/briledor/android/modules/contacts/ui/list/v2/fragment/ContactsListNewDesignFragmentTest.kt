/*
 * Tests contact lists hosted in an activity against a contacts provider filled by test helpers.
 * The new-design fragment must list contacts alphabetically, star one, open its details, filter by
 * a search and start the new-contact screen. A plain ContactsListFragment must keep an
 * additionalConfig set before it is attached. Both tests wait for more than one adapter item,
 * which even the single-contact test reaches, so one item is there before any contact has loaded.
 */
package com.briledor.android.modules.contacts.ui.list.v2.fragment

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.contacts.list.view.ContactNameFormat
import com.briledor.android.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.CONTACTS_PERMISSIONS
import testsupport.addContact
import testsupport.host
import testsupport.isStarred
import testsupport.phoneProviders
import testsupport.rowAt
import testsupport.rowLabels
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class ContactsListNewDesignFragmentTest {

    @Test
    fun hostedTheNewDesignListsSearchesStarsAndAddsContacts() {
        val app = RuntimeEnvironment.getApplication()
        phoneProviders(*CONTACTS_PERMISSIONS)
        val anne = addContact("Anne", "Martin")
        addContact("Émile", "Zola")
        val activity = host(ContactsListNewDesignFragment())
        val list = activity.findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        waitUntil { list.adapter!!.itemCount > 1 }
        // Labels are first and last names, Anne before Émile.
        assertEquals(listOf("Anne Martin", "Émile Zola"), rowLabels(list))

        rowAt(list, 1)!!.findViewById<View>(R.id.heartLineContactItemImageView).performClick()
        // Starring goes to the provider asynchronously, so the test waits for it.
        waitUntil { isStarred(anne) }
        rowAt(list, 1)!!.performClick()
        // Opening a contact starts an activity with the contact's id in its contactId extra.
        assertEquals(anne, shadowOf(app).nextStartedActivity.getLongExtra("contactId", 0))

        activity.findViewById<EditText>(R.id.searchToolbarSearchEditText).setText("emile")
        // The lowercase unaccented "emile" must still find "Émile Zola".
        waitUntil { rowLabels(list) == listOf("Émile Zola") }

        activity.findViewById<View>(745).performClick()
        // The add button starts the contacts app's new-contact action.
        assertEquals("com.briledor.android.contacts.START_CONTACT_NEW", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun theListKeepsAConfigSetBeforeItIsAttached() {
        phoneProviders(*CONTACTS_PERMISSIONS)
        addContact("Anne", "Martin")
        val fragment = ContactsListFragment()
        // Set on the fragment before host attaches it, so the list must still use it once created.
        fragment.additionalConfig = ContactsListFragment.AdditionalConfig(contactNameFormat = ContactNameFormat.LastName)
        val list = host(fragment).findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        waitUntil { list.adapter!!.itemCount > 1 }
        // The LastName format shows "Martin, Anne".
        assertEquals(listOf("Martin, Anne"), rowLabels(list))
    }
}
