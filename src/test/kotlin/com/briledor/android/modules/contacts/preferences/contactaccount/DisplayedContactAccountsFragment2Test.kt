package com.briledor.android.modules.contacts.preferences.contactaccount

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.ContentValues
import android.content.SyncAdapterType
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.RawContacts
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.launcher.R
import host.phone.ContactsProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class DisplayedContactAccountsFragment2Test {

    @Test
    fun hostedChooserListsTheAccountsKeepsOneSelectedAndReturnsTheirTypes() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // The phone syncs its Google accounts' contacts.
        ShadowContentResolver.setSyncAdapterTypes(arrayOf(SyncAdapterType("com.android.contacts", "com.google", true, true)))
        // A Google account signed in on the phone, holding one contact; the phone's own account.
        shadowOf(AccountManager.get(app)).addAccount(Account("anna@gmail.com", "com.google"))
        app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
            put(RawContacts.ACCOUNT_NAME, "anna@gmail.com")
            put(RawContacts.ACCOUNT_TYPE, "com.google")
        })

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DisplayedContactAccountsFragment2()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.contactAccountsRecyclerView)
        val end = System.currentTimeMillis() + 3000
        while (list.childCount < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        fun switch(row: Int) = rows[row].findViewById<SwitchCompat>(R.id.selectedContactAccountCheckBox)

        // One row per account, with its number of contacts and a switch, all selected at first.
        assertEquals(listOf("Phone", "anna@gmail.com"), rows.map { it.findViewById<TextView>(R.id.labelContactAccountTextView).text })
        assertEquals("1 contact(s)", rows[1].findViewById<TextView>(R.id.infoContactAccountTextView).text)
        assertTrue(switch(0).isChecked && switch(1).isChecked)
        // Switching every account off selects them all again; the Google account alone stays.
        switch(0).performClick()
        switch(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(switch(0).isChecked && switch(1).isChecked)
        switch(0).performClick()

        // Validate hands the selected account types back to the host activity.
        host.findViewById<android.view.View>(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertArrayEquals(arrayOf("com.google"), shadowOf(host).resultIntent.getStringArrayExtra("extraSelectedContactAccountTypes"))
    }
}
