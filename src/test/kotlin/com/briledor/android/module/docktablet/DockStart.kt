package com.briledor.android.module.docktablet

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.device.info.DeviceInfoController
import app.dock.actions.DockActionsManager
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import com.briledor.android.modules.launcher.notifications.NotificationListenerService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import testsupport.idle
import testsupport.installApp
import testsupport.notification
import testsupport.showScreen
import testsupport.waitUntil
import java.time.Duration

/**
 * Start example of the tablet dock (not a test): nothing in this code base hosts DockFragment, so
 * it does the tablet host's part (companion apps installed, battery, Wi-Fi, a mail notification
 * handed to the notification listener), hosts the dock in a plain activity on a tablet screen,
 * prints the texts on screen and writes target/dock-start.png. Run with
 * `mvn -B test -Dtest=DockStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class DockStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        DockHost.installTablet()
        // The mail app posts a notification; the system hands it to the launcher's listener.
        Robolectric.buildService(NotificationListenerService::class.java).create().get().onNotificationPosted(DockHost.mail)

        val activity = DockHost.start()
        DockHost.connectWifi(-55)
        showScreen(activity, "dock-start")

        // A tap on the photos button starts the gallery, as Android would.
        activity.findViewById<View>(com.briledor.android.launcher.R.id.dockPhotosDockItemView).performClick()
        println("Started by the photos button: ${shadowOf(app).nextStartedActivity}")
    }
}

/** The tablet host of the dock, shared by the start example and the tests. */
object DockHost {

    /** The companion apps (and the system screens the dock opens), battery and Wi-Fi of a tablet. */
    fun installTablet() {
        val app = RuntimeEnvironment.getApplication()
        // As on Android, a start that no installed activity answers fails.
        shadowOf(app).checkActivities(true)
        listOf(
            "com.briledor.android.tablet.launcher" to "com.briledor.android.tablet.launcher.START_MAIN",
            "com.briledor.android.email" to "com.briledor.android.email.START_MAIN",
            "com.briledor.android.browser" to "com.briledor.android.browser.START_MAIN",
            "com.briledor.android.contacts" to "com.briledor.android.contacts.MAIN",
            "com.briledor.android.gallery" to "com.briledor.android.gallery.START_MAIN",
            "com.android.settings" to Settings.ACTION_WIFI_SETTINGS,
            "com.android.deskclock" to android.provider.AlarmClock.ACTION_SHOW_ALARMS,
            "com.android.chrome" to Intent.ACTION_VIEW
        ).forEach { (pkg, action) ->
            installApp(pkg, activity = "$pkg.MainActivity", filters = arrayOf(IntentFilter(action).apply {
                if (action == Intent.ACTION_VIEW) { addDataScheme("http"); addDataScheme("https") }
            }))
        }
        // Battery at 57 %, on the charger.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
    }

    /** A notification of the mail app. */
    val mail = notification("com.briledor.android.email")

    /** Wi-Fi becomes the default network with the given signal (dBm), as the system reports it. */
    fun connectWifi(rssi: Int): Network {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(100)
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            it.setSignalStrength(rssi)
        })
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
        return network
    }

    /**
     * A plain activity hosting DockFragment, as the app [running] (the launcher by default) would,
     * with its actions loaded.
     */
    fun start(running: Context = RuntimeEnvironment.getApplication()): FragmentActivity {
        // The dock's singletons outlive each test's application: start them again for this one.
        DockActionsManager.createDefaultActions(running)
        DeviceInfoController.deviceInfoManager.stopMonitoring(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dock bar along the bottom of the screen.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(FrameLayout(activity).apply {
            addView(container, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        })
        activity.supportFragmentManager.beginTransaction().add(container.id, DockFragment()).commitNow()
        // The dock's actions load on a background thread: let them arrive.
        waitUntil("dock actions loaded", 5000) {
            activity.findViewById<ActionDockItemView>(com.briledor.android.launcher.R.id.dockHomeActionDockItemView).dockAction != null
        }
        // and the first frame, which shows the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }
}
