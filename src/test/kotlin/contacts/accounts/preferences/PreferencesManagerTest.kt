/*
 * Robolectric test of PreferencesManager's request-and-answer exchange with the launcher. It
 * writes the launcher's settings into its preferences file, requests preferences and idles the
 * main looper so the request broadcast and the receiver's answer run, then checks the loaded
 * values and that the manager keeps that same object. It then unregisters the application's
 * receiver so no answer can come, waits for the timeout path, and sends a late broadcast to show
 * the listener gets nothing more.
 */
package contacts.accounts.preferences

import android.content.Intent
import app.contacts.data.ContactsAccount
import com.briledor.android.launcher.HomeApplication
import com.briledor.android.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.idle
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {

    private val app = RuntimeEnvironment.getApplication() as HomeApplication

    /**
     * Records each loaded preferences object and whether the timeout callback ran; the test reads
     * both after driving the looper.
     */
    private class Listener : PreferencesManager.PreferencesListener {
        val loaded = mutableListOf<PreferencesManager.Preferences>()
        var timedOut = false
        override fun onPreferencesLoaded(preferences: PreferencesManager.Preferences) { loaded += preferences }
        override fun onPreferencesTimeout() { timedOut = true }
    }

    @Test
    fun launcherAnswersTheAskedPreferencesElseTheCachedOnesComeAfterFourSeconds() {
        // The launcher's settings, as the settings screen saved them.
        app.getSharedPreferences(app.getString(R.string.preferences_file_name), 0).edit()
            .putString(app.getString(R.string.preferences_name_format_key), "last_name_first")
            .putStringSet(app.getString(R.string.preferences_displayed_contact_accounts_key), setOf("anna@gmail.com:com.google"))
            .putBoolean(app.getString(R.string.preferences_demo_mode_key), true)
            .putString(app.getString(R.string.preferences_voicemail_number_key), "0612345678")
            .commit()

        // The ASK broadcast reaches the launcher's receiver, whose answer reaches the requester.
        val answered = Listener()
        PreferencesManager.requestPreferences(app, answered)
        idle()
        val preferences = answered.loaded.single()
        assertSame(preferences, PreferencesManager.preferences)
        assertTrue(preferences.isNameFormattedByLastName)
        assertTrue(preferences.isInDemoMode)
        assertEquals("0612345678", preferences.voiceMailNumber)
        // The stored entry is "name:type", so each account is mapped to type paired with name
        // before comparing.
        assertEquals(listOf("com.google" to "anna@gmail.com"), preferences.contactAccounts.map { it.type to it.name })
        assertTrue(preferences.displayedContactAccounts.single().isSameAccount(ContactsAccount("anna@gmail.com", "com.google")))
        // The request, which tells the action to answer on, goes to the launcher alone.
        assertEquals("com.briledor.android.launcher", shadowOf(app).broadcastIntents.last { it.hasExtra("actionToAnswer") }.`package`)

        // Nobody answers: after 4 s the listener is told so and gets the cached preferences.
        app.unregisterReceiver(app.contactPreferencesReceiver)
        val unanswered = Listener()
        PreferencesManager.requestPreferences(app, unanswered)
        // waitUntil idles the main looper in 20 ms steps, and the 6 s limit leaves room past the 4
        // s timeout.
        waitUntil(millis = 6000) { unanswered.loaded.isNotEmpty() }
        assertTrue(unanswered.timedOut)
        // An answer after the timeout loads nothing more.
        app.sendBroadcast(Intent(shadowOf(app).broadcastIntents.last().getStringExtra("actionToAnswer")).putExtra("late", true))
        idle()
        assertSame(preferences, unanswered.loaded.single())
    }
}
