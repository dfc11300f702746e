package com.briledor.android.modules.contacts.preferences.contactaccount

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.launcher.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.CONTACTS_PERMISSIONS
import testsupport.addContact
import testsupport.host
import testsupport.idle
import testsupport.phoneProviders
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class DisplayedContactAccountsFragment2Test {

    @Test
    fun hostedChooserListsTheAccountsKeepsOneSelectedAndReturnsTheirTypes() {
        val app = RuntimeEnvironment.getApplication()
        phoneProviders(*CONTACTS_PERMISSIONS)
        // A Google account signed in on the phone, holding one contact; the phone's own account.
        shadowOf(AccountManager.get(app)).addAccount(Account("anna@gmail.com", "com.google"))
        addContact("Anna", account = "anna@gmail.com:com.google")

        val activity = host(DisplayedContactAccountsFragment2())
        val list = activity.findViewById<RecyclerView>(R.id.contactAccountsRecyclerView)
        waitUntil(millis = 3000) { list.childCount >= 2 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        fun switch(row: Int) = rows[row].findViewById<SwitchCompat>(R.id.selectedContactAccountCheckBox)

        // One row per account, with its number of contacts and a switch, all selected at first.
        assertEquals(listOf("Phone", "anna@gmail.com"), rows.map { it.findViewById<TextView>(R.id.labelContactAccountTextView).text })
        assertEquals("1 contact(s)", rows[1].findViewById<TextView>(R.id.infoContactAccountTextView).text)
        assertTrue(switch(0).isChecked && switch(1).isChecked)
        // Switching every account off selects them all again; the Google account alone stays.
        switch(0).performClick()
        switch(1).performClick()
        idle()
        assertTrue(switch(0).isChecked && switch(1).isChecked)
        switch(0).performClick()

        // Validate hands the selected account types back to the host activity.
        activity.findViewById<android.view.View>(1).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertArrayEquals(arrayOf("com.google"), shadowOf(activity).resultIntent.getStringArrayExtra("extraSelectedContactAccountTypes"))
    }
}
