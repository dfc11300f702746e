/*
 * Robolectric tests of how contact data is read from a ContactsProvider registered under
 * ContactsContract.AUTHORITY: closing of cursors, loading and equality of favourites, a Parcelable
 * round trip and the item id of an Email. Contacts are created through testsupport helpers before
 * they are queried. Most tests set up the providers with phoneProviders, but the cursor test
 * registers its own counting subclass so that it can see every cursor handed out.
 */
package app.contacts.data

import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.provider.ContactsContract
import app.contact.model.AndroidContact
import app.contact.model.Email
import app.contacts.filter.ContactMimeTypes
import host.phone.ContactsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.addContact
import testsupport.dataRow
import testsupport.phoneProviders

/** The contacts read from the phone's contacts provider, as the contact screens read them. */
@RunWith(RobolectricTestRunner::class)
class ContactsQueryTest {

    /**
     * Read once per test instance, so each test gets the application Robolectric set up for it.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The phone's contacts provider, keeping the cursors it hands out. */
    class CountingProvider : ContactsProvider() {
        val cursors = mutableListOf<Cursor>()
        // Each cursor is recorded before it is returned, so the test can later check isClosed on
        // every cursor the code under test asked for.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            super.query(uri, projection, selection, selectionArgs, sortOrder).also { cursors += it }
    }

    @Test
    fun queriesThatFindNothingCloseTheirCursors() {
        // Registers the counting subclass under the contacts authority, so every query the calls
        // below make passes through it.
        val provider = Robolectric.setupContentProvider(CountingProvider::class.java, ContactsContract.AUTHORITY)
        ContactsAccountManager.listAccounts(app)
        ContactsQuery.getFavorites(app, null)
        ContactsQuery.getPhones(app.contentResolver, addContact("Anne"))
        // Three calls and three cursors means one query per call, and each of them must be closed
        // even though none found rows.
        assertEquals(3, provider.cursors.size)
        assertTrue(provider.cursors.all { it.isClosed })
    }

    @Test
    fun aStarredContactLoadsStarredAndEqualLoadsHashAlike() {
        phoneProviders()
        addContact("Anne", starred = true)
        val first = ContactsQuery.getFavorites(app, null).single()
        assertTrue(first.starred)
        // A set holding two favourites loaded separately has size 1 only if equals and hashCode
        // agree for them.
        assertEquals(1, setOf(first, ContactsQuery.getFavorites(app, null).single()).size)
    }

    @Test
    fun aContactWithAnEmailParcels() {
        phoneProviders()
        val id = addContact("Anne", rows = arrayOf(dataRow(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.ADDRESS to "anne@example.org")))
        val contact = ContactsWorker.getContact(app, id, ContactMimeTypes.DETAILS)!!
        // setDataPosition(0) rewinds the parcel so that the read starts at the object just
        // written.
        val parcel = Parcel.obtain().apply { writeParcelable(contact, 0); setDataPosition(0) }
        // The class loader of AndroidContact lets the parcel find the concrete class when it reads
        // the object back.
        val copy = parcel.readParcelable<AndroidContact>(AndroidContact::class.java.classLoader)!!
        // Comparing labels shows that the email data item survived the round trip with its
        // address.
        assertEquals(listOf("anne@example.org"), copy.dataItems.map { it.label })
    }

    @Test
    fun anEmailWithoutIdKeepsItsItemId() {
        val email = Email(address = "anne@example.org")
        // An Email built without an id must report the same item id on repeated calls.
        assertEquals(email.getItemId(), email.getItemId())
    }
}
