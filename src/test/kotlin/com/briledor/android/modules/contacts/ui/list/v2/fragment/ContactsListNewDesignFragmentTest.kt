package com.briledor.android.modules.contacts.ui.list.v2.fragment

import android.Manifest
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.launcher.R
import com.briledor.android.launcher.contacts.ContactsPageTest.Companion.addContact
import com.briledor.android.launcher.contacts.ContactsPageTest.Companion.isStarred
import com.briledor.android.launcher.contacts.ContactsPageTest.Companion.rowAt
import com.briledor.android.launcher.contacts.ContactsPageTest.Companion.rowLabels
import com.briledor.android.launcher.contacts.ContactsPageTest.Companion.waitFor
import host.phone.ContactsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactsListNewDesignFragmentTest {

    @Test
    fun hostedTheNewDesignListsSearchesStarsAndAddsContacts() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val anne = addContact("Anne", "Martin")
        addContact("Émile", "Zola")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ContactsListNewDesignFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        waitFor { list.adapter!!.itemCount > 1 }
        assertEquals(listOf("Anne Martin", "Émile Zola"), rowLabels(list))

        rowAt(list, 1)!!.findViewById<View>(R.id.heartLineContactItemImageView).performClick()
        waitFor { isStarred(anne) }
        rowAt(list, 1)!!.performClick()
        assertEquals(anne, shadowOf(app).nextStartedActivity.getLongExtra("contactId", 0))

        activity.findViewById<EditText>(R.id.searchToolbarSearchEditText).setText("emile")
        waitFor { rowLabels(list) == listOf("Émile Zola") }

        activity.findViewById<View>(745).performClick()
        assertEquals("com.briledor.android.contacts.START_CONTACT_NEW", shadowOf(app).nextStartedActivity.action)
    }
}
