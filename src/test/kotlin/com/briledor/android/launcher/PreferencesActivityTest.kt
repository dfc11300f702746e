/*
 * Drives the settings screen end to end. A voicemail intent, resolved through the manifest, opens
 * PreferencesActivity, and the test clicks through list and edit dialogs. It reads the values back
 * from PreferencesHelper and PreferencesManager once the activity pauses. It also checks that the
 * demo-mode dialogs start the video activity, that the order screen replaces the settings fragment
 * until back is pressed, and that the shortcut entries fire their intents and finish the activity.
 * idle() follows each click so queued main-looper work, such as dialogs and fragment transactions,
 * runs before the next step.
 */
package com.briledor.android.launcher

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.launcher.favorites.PreferencesHelper
import app.resources.DialogViewIds
import app.video.VideoDemoManager
import com.briledor.android.launcher.apps.AppsOrderFragment
import com.briledor.android.launcher.preferences.PreferencesFragment
import contacts.accounts.preferences.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.idle
import testsupport.installPackage
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Preference keys are string resources, so lookups go through the same strings the fragment
     * was built with.
     */
    private fun key(id: Int) = app.getString(id)

    @Test
    fun settingsShowSaveAndHandOnEveryEntry() {
        // The camera and two e-mail apps are installed: both choosers appear.
        listOf("com.briledor.android.camera", "com.google.android.gm", "com.briledor.android.email").forEach { installPackage(it) }
        // The dialer's voicemail entry sends this action; the manifest routes it to the settings.
        val intent = Intent("com.briledor.android.launcher.START_PREFERENCES_ON_VOICEMAIL")
        // Resolving first proves that the manifest maps this action to the settings activity, not
        // only that the activity can be built with it.
        assertEquals(PreferencesActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val controller = Robolectric.buildActivity(PreferencesActivity::class.java, intent).setup()
        idle()
        val activity = controller.get()
        // The fragment is non-null only after setup() and idle() have let it attach.
        val fragment = activity.preferencesFragment!!
        fun pref(id: Int): Preference = fragment.findPreference(key(id))!!
        // Opens a list preference's dialog and taps the row at the given position; for example,
        // pick(columns, 2) selects the third choice.
        fun pick(id: Int, index: Int) {
            pref(id).performClick()
            idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
            idle()
        }

        // Every entry is there, the versions with the installed version or "not installed".
        listOf(
            R.string.preferences_columns_number_key, R.string.preferences_name_format_key, R.string.preferences_choose_camera,
            R.string.preferences_choose_email_key, R.string.preferences_demo_mode_key, R.string.preferences_add_remove_favorite_apps_key,
            R.string.preferences_add_remove_favorite_contacts_key, R.string.preferences_order_favorite_apps_key,
            R.string.preferences_displayed_contact_accounts_key, R.string.preferences_choose_home_key
        ).forEach { pref(it) }
        // The launcher's own version shows as name and code, while the dialer's package is absent
        // here, so its entry shows the not-installed text.
        assertEquals("1.0 (1)", pref(R.string.preferences_version_launcher_key).summary)
        assertEquals(key(R.string.common_not_installed), pref(R.string.preferences_version_dialer_key).summary)
        // The voicemail action scrolled the list down to the voicemail number.
        val rows = fragment.listView
        // Only rows that are currently laid out are children of the list, so finding the voicemail
        // title among them shows the list was scrolled to it.
        assertTrue((0 until rows.childCount).any {
            rows.getChildAt(it).findViewById<TextView>(android.R.id.title)?.text == key(R.string.preferences_voicemail_number_title)
        })

        // Choices go through their dialogs into the preferences file.
        pick(R.string.preferences_columns_number_key, 2)
        pick(R.string.preferences_name_format_key, 1)
        pick(R.string.preferences_choose_email_key, 0)
        pref(R.string.preferences_voicemail_number_key).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).run {
            // android.R.id.edit is the text field of an EditTextPreference dialog.
            findViewById<EditText>(android.R.id.edit)!!.setText("0612345678")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // The summary shows the entered number only after the positive button has been handled.
        assertEquals("0612345678", pref(R.string.preferences_voicemail_number_key).summary)

        // Demo mode: the box, then "yes" in both dialogs; the cached demo video plays.
        File(activity.externalCacheDir, "phone-demo-${Locale.getDefault().language}.mp4").writeText("video")
        // Clearing the launched flag keeps a value left from an earlier run from blocking the
        // start of the video.
        VideoDemoManager.getInstance(activity).setVideoLaunched(false)
        pref(R.string.preferences_demo_mode_key).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(DialogViewIds.yesDialog2Button).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(DialogViewIds.noDialog2Button).performClick()
        idle()
        assertEquals(com.briledor.android.library.ui.VideoViewActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        // Each change reaches what reads it once the settings are left.
        controller.pause()
        val helper = PreferencesHelper.getInstance(app)
        // Index 2 in the columns dialog gives 4 columns, index 1 in the name-format dialog gives
        // last-name ordering, and index 0 in the e-mail dialog gives the built-in choice.
        assertEquals(4, helper.columnsNumber)
        assertTrue(helper.isEmailChoiceBuiltIn)
        PreferencesManager.preferences.run {
            assertTrue(isNameFormattedByLastName)
            assertTrue(isInDemoMode)
            assertEquals("0612345678", voiceMailNumber)
        }
        // The activity is resumed so the shortcut clicks below run while it is active.
        controller.resume()

        // The favourites order opens in place; back returns to the main screen.
        pref(R.string.preferences_order_favorite_apps_key).performClick()
        idle()
        // The order screen takes the android.R.id.content container, and back pops it to restore
        // the settings fragment.
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is AppsOrderFragment)
        activity.onBackPressed()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is PreferencesFragment)

        // The shortcuts leave the settings for the contacts page, the apps page, the home chooser.
        val shortcuts = activity.preferencesFragment!!
        listOf(
            R.string.preferences_add_remove_favorite_contacts_key to "com.briledor.android.launcher.START_LAUNCHER_ON_CONTACTS_SCREEN",
            R.string.preferences_add_remove_favorite_apps_key to "com.briledor.android.launcher.START_LAUNCHER_ON_APPS_SCREEN",
            R.string.preferences_choose_home_key to Settings.ACTION_HOME_SETTINGS
        ).forEach { (id, action) ->
            shortcuts.findPreference<Preference>(key(id))!!.performClick()
            // nextStartedActivity takes each started intent off the queue in order, so every click
            // is matched with its own intent.
            assertEquals(action, shadowOf(activity).nextStartedActivity.action)
        }
        // Leaving for one of these screens finishes the settings activity.
        assertTrue(activity.isFinishing)
    }
}
