/*
 * Checks the updates flow end to end: a broadcast sent through the application starts
 * AppUpdatesActivity, which is then built from that same started intent. The activity shows a
 * dialog with the updates message, and that dialog's scroll view is capped in height. The dialog's
 * continue button starts the store app's activity and finishes the updates screen. The store app
 * is installed first because the last assertion compares against the component that installApp
 * returns.
 */
package com.briledor.android.launcher.appupdates

import android.content.Intent
import android.widget.TextView
import app.resources.DialogViewIds
import com.briledor.android.launcher.R
import com.briledor.android.library.ui.dialog.ScrollViewMaxHeight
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
import testsupport.installApp

@RunWith(RobolectricTestRunner::class)
class AppUpdatesTest {

    @Test
    fun updatesBroadcastOpensTheDialogWhoseContinueOpensTheStore() {
        val app = RuntimeEnvironment.getApplication()
        val store = installApp("com.briledor.android.store", activity = "com.briledor.android.store.StoreActivity")

        // The tablet launcher's broadcast reaches the receiver the manifest declares.
        app.sendBroadcast(Intent("com.briledor.android.tablet.launcher.ACTION_ON_BRILEDOR_UPDATES"))
        idle()
        // nextStartedActivity takes the oldest intent off the shadow application's queue, so this
        // is the one the receiver started; the call after the click then gets the store's intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AppUpdatesActivity::class.java.name, started.component!!.className)

        // Building from the started intent rather than a fresh one runs the activity with whatever
        // the receiver put into that intent.
        val activity = Robolectric.buildActivity(AppUpdatesActivity::class.java, started).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.launcher_pho_dialog_new_updates_available_message),
            dialog.findViewById<TextView>(DialogViewIds.contentDialog2TextView).text.toString())
        // A longer message grows the scroll view, which was laid out to the short one, up to its cap.
        dialog.findViewById<TextView>(DialogViewIds.contentDialog2TextView).text = "A line\n".repeat(40)
        idle()
        val scroll = dialog.findViewById<ScrollViewMaxHeight>(DialogViewIds.contentDialog2ScrollView)
        // The height is compared with maxHeight, not with the text's own height: forty lines are
        // expected to be taller than the cap.
        assertEquals(scroll.maxHeight, scroll.height)

        dialog.findViewById<TextView>(DialogViewIds.yesDialog2Button).performClick()
        assertEquals(store, shadowOf(app).nextStartedActivity.component)
        // isFinishing turns true once finish() has been called, so one click both opens the store
        // and closes the updates screen.
        assertTrue(activity.isFinishing)
    }
}
