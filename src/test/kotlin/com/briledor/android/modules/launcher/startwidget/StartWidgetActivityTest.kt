/*
 * Robolectric test that builds StartWidgetActivity through setup and checks its effects on the
 * application: a broadcast carrying the launcher-default update action, a restart of the
 * launcher's home activity in a cleared new task, and that the activity then finishes itself.
 */
package com.briledor.android.modules.launcher.startwidget

import android.content.Intent
import com.briledor.android.launcher.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartWidgetActivityTest {

    @Test
    fun broadcastsTheDefaultUpdateAndRestartsTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(StartWidgetActivity::class.java).setup().get()

        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "UPDATE_BRILEDOR_LAUNCHER_DEFAULT" })
        // The launcher's own MAIN/LAUNCHER entry, in a fresh task.
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, app.packageManager.resolveActivity(restart, 0)!!.activityInfo.name)
        // Masks the restart's flags so other flags it carries don't fail the check; both bits must
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(activity.isFinishing)
    }
}
