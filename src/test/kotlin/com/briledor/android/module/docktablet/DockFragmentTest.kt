/*
 * Tests the tablet dock, hosted through DockHost, and the launcher's apps page in a tablet-sized
 * landscape configuration. The app buttons start their packages and highlight the app named by the
 * dock's context. The controls show the clock, battery and wifi state and open help and wifi
 * settings. The volume dialog drives the audio and notification managers. The mail badge follows
 * notifications posted to the listener service, and the apps page leaves out the dock's core
 * actions. DockHost.installTablet runs before each test, and each test then gets its activity from
 * DockHost.start, in one case with a context whose package name picks the selected button.
 */
package com.briledor.android.module.docktablet

import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.launcher.android.module.dock.volume.VolumeDialog
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.launcher.R
import com.briledor.android.modules.launcher.notifications.NotificationListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.idle
import testsupport.labels
import testsupport.waitUntil

/**
 * The tablet dock hosted as the tablet launcher would (DockHost), and the launcher's apps page on a
 * tablet. Native graphics: under the legacy mode the clock (a TextClock) is never shown its time.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class DockFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The order matters: the selection flags and the package names asserted below follow it, home,
     * mail, internet, photos, contacts.
     */
    private val buttons = listOf(R.id.dockHomeActionDockItemView, R.id.dockMailsActionDockItemView,
        R.id.dockInternetDockItemView, R.id.dockPhotosDockItemView, R.id.dockContactsDockItemView)

    @Before
    fun installTablet() = DockHost.installTablet()

    /**
     * Clicks, lets pending work run, then returns the next started intent, or null if the click
     * started nothing.
     */
    private fun clickAndGetStarted(view: View): Intent? {
        view.performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun appButtonsStartTheirAppsAndShowTheRunningAppSelected() {
        // The dock as the mail app shows it.
        val activity = DockHost.start(object : ContextWrapper(app) {
            // Only getPackageName is overridden, which makes the dock take the mail app as the one
            // it runs in, so the second flag is the only true one.
            override fun getPackageName() = "com.briledor.android.email"
        })
        val selectedColor = app.getColor(R.color.actionsDockSelectedTextAndTint)
        // Selection is read from each item's text colour; only the running app's label uses the
        // selected colour.
        assertEquals(listOf(false, true, false, false, false), buttons.map {
            activity.findViewById<View>(it).findViewById<TextView>(R.id.dockItemActionTextView).currentTextColor == selectedColor
        })
        assertEquals(
            listOf("tablet.launcher", "email", "browser", "gallery", "contacts").map { "com.briledor.android.$it" },
            buttons.map { clickAndGetStarted(activity.findViewById(it))!!.`package` }
        )
        // The dock's app gives way to the started one.
        assertTrue(activity.isFinishing)

        // With the gallery package removed, the photos button cannot start its app, so the dock
        // falls back to a home intent and a toast.
        shadowOf(app.packageManager).removePackage("com.briledor.android.gallery")
        // An app that is not installed: an error, and back to the home screen.
        assertTrue(clickAndGetStarted(activity.findViewById(R.id.dockPhotosDockItemView))!!.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(app.getString(R.string.dock_tablet_error_cannot_start_action), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun controlsShowClockWifiAndBatteryAndOpenHelpAndWifiSettings() {
        val activity = DockHost.start()
        val clock = activity.findViewById<TextView>(R.id.dockControlsTextClock).text
        // One or two hour digits and two minute digits, so the check holds under both 12- and
        // 24-hour formats.
        assertTrue("clock: '$clock'", clock.matches(Regex("\\d{1,2}:\\d\\d")))
        assertEquals("57%", activity.findViewById<TextView>(R.id.textBatteryTextView).text.toString())
        assertEquals(R.drawable.ic_battery_charging_60_white_48dp,
            shadowOf(activity.findViewById<ImageView>(R.id.iconBatteryImageView).drawable).createdFromResId)

        val wifi = activity.findViewById<ImageView>(R.id.dockControlsWifiImageView)
        // The network returned by connectWifi is kept so its loss can be reported to the same
        // callbacks below.
        val network = DockHost.connectWifi(-50)
        assertEquals(R.drawable.ic_signal_wifi_4_bar_white_48dp, shadowOf(wifi.drawable).createdFromResId)
        // Every registered network callback hears the loss, as the platform would report it, and
        // idle lets the dock swap in the wifi-off icon.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(network) }
        idle()
        assertEquals(R.drawable.ic_signal_wifi_off_white_48dp, shadowOf(wifi.drawable).createdFromResId)

        assertEquals("https://tutorials.example/link/launcher/smartphone-tutorials",
            clickAndGetStarted(activity.findViewById(R.id.dockControlsHelpImageView))!!.dataString)
        // The wifi icon itself opens the system wifi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, clickAndGetStarted(wifi)!!.action)
    }

    @Test
    fun volumeDialogSetsMusicVolumeAndTurnsDoNotDisturbOff() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Do Not Disturb is set to priority mode with policy access refused, so the dialog must
        // offer the deactivate button and disable the notification volume bar.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        shadowOf(notifications).setNotificationPolicyAccessGranted(false)
        val activity = DockHost.start()
        activity.findViewById<View>(R.id.dockControlsVolumeImageView).performClick()
        idle()
        // The cast fails if the latest dialog is not the volume dialog.
        val controls = (ShadowDialog.getLatestDialog() as VolumeDialog).volumeControls

        // A drag on the music bar.
        controls.onProgressChanged(controls.findViewById<SeekBar>(R.id.musicVolumeControlsSeekBar), 5, true)
        assertEquals(5, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))

        val deactivate = controls.findViewById<View>(R.id.doNotDisturbDeactivateVolumeControlsButton)
        assertEquals(View.VISIBLE, deactivate.visibility)
        assertFalse(controls.findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar).isEnabled)
        // The user has given the launcher access to Do Not Disturb.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        deactivate.performClick()
        // INTERRUPTION_FILTER_ALL means Do Not Disturb is off.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
    }

    @Test
    fun mailBadgeFollowsTheMailAppsNotifications() {
        // The listener service is built on its own; notifications reach it only through the direct
        // calls to its callbacks below.
        val listener = Robolectric.buildService(NotificationListenerService::class.java).create().get()
        // NotificationsManager outlives each test's application: none left from an earlier one.
        listener.onNotificationRemoved(DockHost.mail)
        val activity = DockHost.start()
        val badge = activity.findViewById<View>(R.id.dockMailsActionDockItemView)
            .findViewById<View>(R.id.notificationBadgeDockItemActionView)
        assertEquals(View.GONE, badge.visibility)

        listener.onNotificationPosted(DockHost.mail)
        idle()
        assertEquals(View.VISIBLE, badge.visibility)
        // A visible badge uses the info badge drawable as its background.
        assertEquals(R.drawable.dock_tablet_ic_notification_badge_info, shadowOf(badge.background).createdFromResId)

        listener.onNotificationRemoved(DockHost.mail)
        idle()
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun appsPageOfATabletTakesTheTabletActions() {
        // The activity is built under the tablet qualifiers from the class's Config, so the apps
        // page takes the tablet's action set.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Page 2 of the home pager holds the apps list.
        activity.findViewById<ViewPager>(R.id.activity_home_viewpager).currentItem = 2
        val list = activity.findViewById<RecyclerView>(R.id.appsMainRecyclerView)
        // The calendar label shows the list has loaded, so the two absence checks after it cannot
        // pass on an empty list.
        waitUntil("apps listed") { list.adapter != null && labels(list).contains(app.getString(R.string.app_name_calendar)) }
        // Mail and internet are the tablet's core actions, not entries of its apps page.
        assertFalse(labels(list).contains(app.getString(R.string.app_name_email)))
        assertFalse(labels(list).contains(app.getString(R.string.app_name_browser)))
    }
}
