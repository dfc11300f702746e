/*
 * Robolectric tests of the application's start-up. The first test reads what onCreate leaves
 * behind: a versions history written off the main thread, a registered broadcast receiver, and a
 * name-format value shared with the contacts side. The second runs onCreate again over an existing
 * history and checks that the history is kept. Both tests wait or sleep because the history is
 * written asynchronously.
 */
package com.briledor.android.launcher

import app.launcher.favorites.PreferencesHelper
import contacts.accounts.preferences.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class HomeApplicationTest {

    @Test
    fun applicationStartsAsTheManifestDeclaresIt() {
        val app = RuntimeEnvironment.getApplication() as HomeApplication

        // onCreate ran through: the version is recorded (on an IO thread), the preferences receiver
        // registered and the launcher's preferences handed to the contacts and dialer screens.
        waitUntil("version recorded") { app.getSharedPreferences("versionsHistoryPreference", 0).getString("versions", "")!!.isNotEmpty() }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.any {
            it.intentFilter.hasAction("com.briledor.android.launcher.ASK_CONTACT_PREFERENCES")
        })
        assertEquals(
            PreferencesHelper.getInstance(app).nameFormat,
            PreferencesManager.preferences.bundle.getString(app.getString(R.string.preferences_name_format_key))
        )
    }

    @Test
    fun aStartAfterAnUpgradeLeavesTheVersionsHistoryAsItIs() {
        val app = RuntimeEnvironment.getApplication() as HomeApplication
        val history = app.getSharedPreferences("versionsHistoryPreference", 0)
        waitUntil("version recorded") { history.getString("versions", "")!!.isNotEmpty() }
        // Version 0 was installed first, then this one (1).
        history.edit().putString("versions", "0;1;").commit()
        app.onCreate()
        // A fixed pause gives onCreate's background work time to run, so any new entry it appended
        // would show in the assertion below.
        Thread.sleep(500)
        assertEquals("0;1;", history.getString("versions", ""))
    }
}
