/*
 * Exercises the permission-asking screen, which is started with a list of permissions in the
 * "askedPermissions" extra. Its dialog texts are plurals chosen by how many permissions are asked,
 * and its yes button requests them. A grant finishes the screen with RESULT_GRANTED. When every
 * permission is denied with no rationale left, the same dialog sends the user to the app's
 * settings page instead. There, "no" finishes with RESULT_DENIED, and coming back with the
 * permissions granted finishes with RESULT_GRANTED. Results are fed in by calling
 * onRequestPermissionsResult directly with the request the shadow recorded.
 */
package com.briledor.android.library.components.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import app.resources.DialogViewIds
import com.briledor.android.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AskPermissionsActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Two permissions, so every plural lookup below uses quantity 2, the "other" form in English.
     */
    private val asked = arrayListOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

    private fun start() = Robolectric.buildActivity(AskPermissionsActivity::class.java,
        Intent(app, AskPermissionsActivity::class.java).putStringArrayListExtra("askedPermissions", asked)).setup().get()

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun plural(id: Int) = app.resources.getQuantityString(id, asked.size, null)

    private fun clickYes() = ShadowDialog.getLatestDialog().findViewById<TextView>(DialogViewIds.common_basic_dialog_yes_Button).performClick()

    @Test
    fun asksThenGrantsOrSendsBlockedPermissionsToSettings() {
        // The plural texts, read at their pinned ids; "allow" requests what is missing.
        val granted = start()
        // No action bar: the screen consists of the dialog alone.
        assertNull(granted.supportActionBar)
        assertEquals(plural(R.plurals.ask_permissions_title), dialogText(DialogViewIds.common_basic_dialog_title_TextView))
        assertEquals(plural(R.plurals.ask_permissions_ask_permissions_description), dialogText(DialogViewIds.common_basic_dialog_message_TextView))
        assertEquals(plural(R.plurals.ask_permissions_ask_permissions_button), dialogText(DialogViewIds.common_basic_dialog_yes_Button))
        clickYes()
        val request = shadowOf(granted).lastRequestedPermission
        // Both permissions are requested together, in the order the extra lists them.
        assertEquals(asked, request.requestedPermissions.toList())
        // The shadow only records the request, so the test delivers the result itself, reusing the
        // recorded request code so that the activity matches it to its own request.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(AskPermissionsActivity.RESULT_GRANTED, shadowOf(granted).resultCode)
        assertTrue(granted.isFinishing)

        // Refused with no rationale left: both are blocked, and "allow" becomes the settings page.
        val denied = start()
        clickYes()
        val denial = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(denial.requestCode, denial.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(plural(R.plurals.ask_permissions_go_settings_description), dialogText(DialogViewIds.common_basic_dialog_message_TextView))
        clickYes()
        val settings = shadowOf(denied).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // A package: URI with the app's own package name is the form the details-settings action
        // takes to open this app's page.
        assertEquals("package:" + app.packageName, settings.dataString)

        // "Not now" refuses.
        ShadowDialog.getLatestDialog().findViewById<TextView>(DialogViewIds.common_basic_dialog_no_Button).performClick()
        // "Not now" on the settings version of the dialog finishes the screen with the denied
        // result.
        assertEquals(AskPermissionsActivity.RESULT_DENIED, shadowOf(denied).resultCode)
        assertTrue(denied.isFinishing)
    }

    @Test
    fun permissionsGrantedInSettingsFinishGrantedOnReturn() {
        // The controller is kept so the activity can be paused and resumed as if the user came
        // back from the settings page.
        val controller = Robolectric.buildActivity(AskPermissionsActivity::class.java,
            Intent(app, AskPermissionsActivity::class.java).putStringArrayListExtra("askedPermissions", asked)).setup()
        val activity = controller.get()
        clickYes()
        val denial = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(denial.requestCode, denial.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        clickYes()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Access is granted while the user is away; on resume the activity checks again and
        // finishes granted without a new request.
        shadowOf(app).grantPermissions(*asked.toTypedArray())
        controller.pause().resume()
        assertEquals(AskPermissionsActivity.RESULT_GRANTED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
