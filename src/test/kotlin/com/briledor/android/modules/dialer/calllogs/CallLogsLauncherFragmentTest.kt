/*
 * Checks the launcher's call-log tab when the dialer program is not installed. The
 * START_DIALER_ON_CALL_LOGS_SCREEN action selects the tab, and its install button opens the store
 * page for the dialer package. Once that package appears, the screen finishes itself and starts
 * the dialer's START_MAIN action. The steps must run in this order: click, a 2.5 s pause in which
 * the screen has to stay open, then the install.
 */
package com.briledor.android.modules.dialer.calllogs

import android.content.Intent
import android.net.Uri
import android.view.View
import com.briledor.android.launcher.R
import com.briledor.android.modules.dialer.DialerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.installPackage
import testsupport.waitUntil

/** The call-log tab of the dialer screens inside the launcher. */
@RunWith(RobolectricTestRunner::class)
class CallLogsLauncherFragmentTest {

    @Test
    fun offersTheDialerStorePageThenLaunchesTheDialerOnceInstalled() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.briledor.android.launcher.START_DIALER_ON_CALL_LOGS_SCREEN").setClass(app, DialerActivity::class.java)
        val activity = Robolectric.buildActivity(DialerActivity::class.java, intent).setup().get()
        // The launch intent's action alone decides which fragment fills the main container.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.containerMainDialerFragmentContainerView) is CallLogsLauncherFragment)

        activity.findViewById<View>(R.id.callLogsLauncherInstallButton).performClick()
        // nextStartedActivity takes the store intent off the queue, so the later peek sees only
        // what the poller starts.
        assertEquals(Uri.parse("market://details?id=com.briledor.android.dialer"), shadowOf(app).nextStartedActivity.data)
        // With no dialer package the poller must leave the screen open, even after this pause.
        Thread.sleep(2500)
        assertFalse(activity.isFinishing)

        installPackage("com.briledor.android.dialer")
        // The poller finishes the screen, then starts the dialer, on its own thread.
        waitUntil(millis = 5000) { shadowOf(app).peekNextStartedActivity() != null }
        // The finish is checked only after the start is seen, since the poller finishes the screen
        // first.
        assertTrue(activity.isFinishing)
        assertEquals("com.briledor.android.dialer.START_MAIN", shadowOf(app).nextStartedActivity.action)
    }
}
