/*
 * Tests the chooser of displayed contact accounts as the launcher's settings screen reaches it, on
 * a phone whose contacts provider holds two contacts in two accounts. Each test goes through
 * openChooser, which clicks the settings entry, checks the intent that was started for a result
 * and builds the chooser from that same intent. The first test ticks rows, hands the chooser's
 * result back to the settings activity and reads what PreferencesManager saved. The second answers
 * the chooser's request for preferences with none and expects a timeout toast and the chooser
 * closing.
 */
package com.briledor.android.modules.contacts.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ContactsLoader
import com.briledor.android.launcher.HomeApplication
import com.briledor.android.launcher.PreferencesActivity
import com.briledor.android.launcher.R
import contacts.accounts.preferences.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.CONTACTS_PERMISSIONS
import testsupport.addContact
import testsupport.idle
import testsupport.phoneProviders
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class DisplayedContactAccountsActivityTest {

    /**
     * Cast to HomeApplication so the timeout test can unregister its contactPreferencesReceiver.
     */
    private val app = RuntimeEnvironment.getApplication() as HomeApplication

    @Before
    fun phoneWithTwoAccounts() {
        phoneProviders(*CONTACTS_PERMISSIONS)
        addContact("Anna", account = "anna@gmail.com:com.google")
        // Bob belongs to the phone's own account, so he must drop out once only the Google account
        // is chosen.
        addContact("Bob", account = "Phone:Local Phone Account")
    }

    /** The settings' entry starts the chooser for a result, as Android would start it. */
    private fun openChooser(): Triple<ActivityController<PreferencesActivity>, Intent, DisplayedContactAccountsActivity> {
        // setup() takes the settings activity through create, start and resume, and idle() runs
        // what it posted before the preferences fragment is searched.
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        idle()
        settings.get().preferencesFragment!!
            .findPreference<Preference>(app.getString(R.string.preferences_displayed_contact_accounts_key))!!.performClick()
        // The intent is kept both to check its target and to build the chooser, so the chooser
        // receives the same extras the settings screen sent.
        val started = shadowOf(settings.get()).nextStartedActivityForResult.intent
        assertEquals(DisplayedContactAccountsActivity::class.java.name, started.component!!.className)
        // Paused as it would be beneath the chooser; the first test resumes it after delivering
        // the result.
        settings.pause()
        return Triple(settings, started, Robolectric.buildActivity(DisplayedContactAccountsActivity::class.java, started).setup().get())
    }

    @Test
    fun chosenAccountIsSavedAndLimitsTheContactsList() {
        val (settings, started, chooser) = openChooser()
        val list = chooser.findViewById<RecyclerView>(R.id.contactsSourceRecyclerView)
        fun row(label: String): View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.contactsAccountTextView).text.startsWith(label) }
        fun checked(label: String) = row(label).findViewById<CheckBox>(R.id.contactsAccountCheckBox).isChecked
        fun tap(label: String) { row(label).performClick(); idle() }
        // Three rows are expected: "all contacts" plus one per account.
        waitUntil(millis = 3000) { list.visibility == View.VISIBLE && list.childCount == 3 }

        // One row per account plus "all contacts", which is checked while nothing was chosen.
        assertTrue(checked("All contacts (2)"))
        // The number in parentheses is the account's contact count, here one each.
        assertTrue(!checked("Google - anna@gmail.com (1)") && !checked("Phone (1)"))
        // An account unchecks "all contacts"; "all contacts" unchecks every account.
        tap("Google")
        assertTrue(checked("Google") && !checked("All contacts"))
        tap("All contacts")
        assertTrue(checked("All contacts") && !checked("Google"))
        // A third tap leaves the Google account as the only choice, which the saved preferences
        // must reflect.
        tap("Google")

        chooser.onBackPressed()
        // The chooser's result code and intent are delivered to the settings activity against the
        // original request intent.
        shadowOf(settings.get()).receiveResult(started, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        // A resume and pause cycle lets the settings screen act on the result before the
        // preferences are read.
        settings.resume().pause()
        val accounts = PreferencesManager.preferences.contactAccounts
        // Only the Google account was saved, compared as (type, name).
        assertEquals(listOf("com.google" to "anna@gmail.com"), accounts.map { it.type to it.name })
        // Loading contacts limited to that account returns Anna alone, not Bob.
        assertEquals(listOf("Anna"), ContactsLoader().fetchContacts(app, accounts).map { it.names!!.displayName })
    }

    @Test
    fun withoutPreferencesAfterFiveSecondsItSaysSoAndCloses() {
        // A launcher that answers with no preferences at all.
        app.unregisterReceiver(app.contactPreferencesReceiver)
        // This receiver replies to each ASK_CONTACT_PREFERENCES broadcast with the action named in
        // its actionToAnswer extra.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The reply carries no extras, so an answer arrives but holds no preferences.
                context.sendBroadcast(Intent(intent.getStringExtra("actionToAnswer")))
            }
        }, IntentFilter("com.briledor.android.launcher.ASK_CONTACT_PREFERENCES"), Context.RECEIVER_EXPORTED)
        val chooser = openChooser().third
        // Waits up to seven seconds for the chooser to close by itself.
        waitUntil(millis = 7000) { chooser.isFinishing }
        // The latest toast must be the timeout message.
        assertEquals(app.getString(R.string.contacts_displayed_contact_accounts_timeout_error), ShadowToast.getTextOfLatestToast())
    }
}
