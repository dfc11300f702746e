/*
 * Tests the contact details screen against a contacts provider filled by test helpers. The first
 * test opens a contact through ApplicationLauncher, checks the kind and order of the rows and the
 * intent each tap starts, then edits and deletes the contact. The second binds the list config to
 * a freshly inflated layout and taps an app row that has no data. The third checks that two
 * numbers keep their order. Each started intent is read back with started(), which consumes one
 * recorded intent per call, so the checks follow the order of the taps.
 */
package com.briledor.android.modules.contacts.ui.details

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.contact.model.ContactGroup
import app.contacts.details.items.EmailItemView
import app.contacts.details.items.ExternalAppItemView
import app.contacts.details.items.HeaderItemView
import app.contacts.details.items.NoteItemView
import app.contacts.details.items.PhoneAppItemView
import app.contacts.details.items.PhoneNumberItemView
import app.util.ApplicationLauncher
import com.briledor.android.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.CONTACTS_PERMISSIONS
import testsupport.addContact
import testsupport.idle
import testsupport.installApp
import testsupport.itemAt
import testsupport.phone
import testsupport.phoneProviders
import testsupport.dataRow
import testsupport.texts

@RunWith(RobolectricTestRunner::class)
class ContactDetailsActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * MIME type of the WhatsApp profile rows, used for the data row, the installed app's intent
     * filter and the expected type of the view intent.
     */
    private val whatsAppProfile = "vnd.android.cursor.item/vnd.com.whatsapp.profile"

    /**
     * Returns null when nothing was started since the previous call, which the no-op checks rely
     * on.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun detailsShowTheContactGroupedAndActOnIt() {
        phoneProviders(*CONTACTS_PERMISSIONS)
        // addContact returns the contact id, which later builds the expected edit URI and selects
        // the contact.
        val id = addContact("Anne", "Martin", rows = arrayOf(
            dataRow(Note.CONTENT_ITEM_TYPE, Note.NOTE to "Neighbour"),
            dataRow(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to "anne@example.org"),
            dataRow(whatsAppProfile, Data.DATA1 to "33612345678@s.whatsapp.net", Data.DATA3 to "Message +33 6 12 34 56 78"),
            dataRow("vnd.android.cursor.item/vnd.com.whatsapp.voip.call", Data.DATA3 to "Voice call +33 6 12 34 56 78"),
            dataRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to "+33 1 23 45 67 89", Phone.TYPE to Phone.TYPE_HOME),
            phone("+33 6 12 34 56 78")))
        // WhatsApp is installed and views its contact rows.
        installApp("com.whatsapp", activity = "com.whatsapp.Conversation", launcher = false,
            filters = arrayOf(IntentFilter(Intent.ACTION_VIEW, whatsAppProfile)))

        // The list opens the details through ApplicationLauncher; the manifest routes its intent.
        ApplicationLauncher.openContactDetails(app, id)
        // The intent that ApplicationLauncher started for this contact id.
        val intent = started()
        // Resolving through the package manager checks that the manifest routes the intent to
        // ContactDetailsActivity, not merely that it names it.
        assertEquals(ContactDetailsActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // Built from that same intent so the contact id it carries selects Anne.
        val activity = Robolectric.buildActivity(ContactDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.launcher_contact_details_activity_contact_details)

        // Header (initials and name), then numbers, e-mail, the messaging app and the note.
        val items = (0 until list.adapter!!.itemCount).map { itemAt(list, it)!! }
        // Six rows: the mobile number becomes a PhoneAppItemView with call and message actions,
        // the home number a plain number row, and both WhatsApp rows become one
        // ExternalAppItemView.
        assertEquals(listOf(HeaderItemView::class, PhoneAppItemView::class, PhoneNumberItemView::class, EmailItemView::class, ExternalAppItemView::class, NoteItemView::class),
            items.map { it::class })
        // Initials come from the first and last names: Anne Martin gives "AM".
        assertEquals(listOf("AM", "Anne Martin"), texts(itemAt(list, 0)!!))
        assertEquals(listOf("Neighbour"), texts(itemAt(list, 5)!!))

        (itemAt(list, 1) as PhoneAppItemView).audioCallView.performClick()
        // Spaces are dropped from the dialled number: "+33 6 12 34 56 78" becomes
        // tel:+33612345678.
        started().let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:+33612345678", it.dataString) }
        (itemAt(list, 1) as PhoneAppItemView).messagingView.performClick()
        // Messaging sends to an smsto: address rather than calling.
        started().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("smsto", it.data!!.scheme) }
        itemAt(list, 2)!!.performClick()
        // The home number row calls directly: "+33 1 23 45 67 89" becomes tel:+33123456789.
        started().let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:+33123456789", it.dataString) }
        itemAt(list, 3)!!.performClick()
        // The e-mail row writes to its address through a mailto: URI.
        started().data!!.let { assertEquals("mailto", it.scheme); assertEquals("anne@example.org", it.schemeSpecificPart) }
        (itemAt(list, 4) as ExternalAppItemView).messagingView.performClick()
        // WhatsApp messaging views the profile data row by its content URI and MIME type, which
        // the installed WhatsApp filter answers.
        started().let { assertEquals(whatsAppProfile, it.type); assertTrue(it.dataString!!.startsWith("content://com.android.contacts/data/")) }
        // Her WhatsApp has no video call row, so its video call does nothing.
        (itemAt(list, 4) as ExternalAppItemView).videoCallView.performClick()
        // Null means the tap started nothing.
        assertNull(started())

        activity.findViewById<View>(R.id.launcher_contact_details_activity_edit_button_card).performClick()
        // The edit intent must carry the lookup URI for this id with lookup key "c" followed by
        // the id, so id 7 would give key c7.
        started().let { assertEquals(Intent.ACTION_EDIT, it.action); assertEquals(Contacts.getLookupUri(id, "c$id"), it.data) }

        // Delete asks first, then removes the contact from the phone and closes.
        activity.findViewById<View>(R.id.launcher_contact_details_activity_delete_button_card).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the deletion and the closing that follow the dialog's positive button.
        idle()
        assertTrue(activity.isFinishing)
        // No contact is left, since Anne was the only one in the provider.
        assertEquals(0, app.contentResolver.query(Contacts.CONTENT_URI, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun aRecreatedListBindsAgainAndAnAppRowWithoutItemsIgnoresTaps() {
        phoneProviders(*CONTACTS_PERMISSIONS)
        // Built without a contactId extra; only its list config is used here.
        val activity = Robolectric.buildActivity(ContactDetailsActivity::class.java).setup().get()
        // The same list config binds a recreated layout, with no clear() in between.
        val again = View.inflate(activity, R.layout.contacts_details_activity, null)
        // The same config binds a second layout and must attach its existing adapter and a layout
        // manager.
        activity.listConfig.bindRecyclerView(again)
        val list = again.findViewById<RecyclerView>(R.id.launcher_contact_details_activity_contact_details)
        assertEquals(activity.listConfig.adapter, list.adapter)
        assertNotNull(list.layoutManager)

        ExternalAppItemView(activity).apply {
            // An empty ContactGroup gives the row no app data to act on.
            bindContact(ContactGroup())
            messagingView.performClick()
        }
        // Nothing may have been started by the tap.
        assertNull(started())
    }

    @Test
    fun numbersOfOneKindStayInTheContactsOrder() {
        phoneProviders(*CONTACTS_PERMISSIONS)
        // Two numbers added in this order must be shown in the same order.
        val id = addContact("Anne", rows = arrayOf(phone("+33 6 11 11 11 11"), phone("+33 6 22 22 22 22")))
        // The contactId extra is given directly instead of going through ApplicationLauncher.
        val activity = Robolectric.buildActivity(ContactDetailsActivity::class.java, Intent().putExtra("contactId", id)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.launcher_contact_details_activity_contact_details)
        // Rows 1 and 2 follow the header; each intent is read right after its tap, so the list
        // pairs each row with its number.
        val calls = (1..2).map { (itemAt(list, it) as PhoneAppItemView).audioCallView.performClick(); started().dataString }
        assertEquals(listOf("tel:+33611111111", "tel:+33622222222"), calls)
    }
}
