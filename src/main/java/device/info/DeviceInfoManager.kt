/*
 * Gathers battery, charging, stream-volume and Wi-Fi signal readings into one DeviceInfoViewData
 * snapshot, sets stream volumes, and pushes snapshots to a single listener. After startMonitoring,
 * battery broadcasts rebuild the whole snapshot through updateViewData, while the signal monitor
 * replaces only wifiStep. System-setting changes only raise onSettingsChanged, for the listener to
 * act on. All these paths write the shared viewData field, so each pushed snapshot keeps the
 * latest values from the other paths.
 */
package device.info

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import app.util.LoggingUtils

class DeviceInfoManager {
    init {
        LoggingUtils.logDebug(TAG, ": NEW INSTANCE")
    }

    private val receiver: BatteryReceiver = BatteryReceiver()
    fun getBatteryPercent(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        var batteryLevel = -1
        // Stays -1 below Lollipop, where the capacity property can't be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) batteryLevel =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        return batteryLevel
    }

    /**
     * Re-reads battery state and the three stream volumes with their maxima. Array indices follow
     * the stream order passed below, so index 0 is alarm, 1 is music and 2 is notification.
     */
    fun updateViewData(context: Context): DeviceInfoViewData {
        val values = getVolumes(
            context,
            AudioManager.STREAM_ALARM,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION
        )
        val maxValues = getMaxVolumes(
            context,
            AudioManager.STREAM_ALARM,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION
        )
        // wifiStep is kept; it is updated by the network signal monitor
        viewData = viewData.copy(
            batteryPercent = getBatteryPercent(context),
            isCharging = isCharging(context),
            volumeAlarmStep = values[0],
            volumeMusicStep = values[1],
            volumeNotificationStep = values[2],
            volumeAlarmSteps = maxValues[0],
            volumeMusicSteps = maxValues[1],
            volumeNotificationSteps = maxValues[2]
        )
        return viewData
    }

    /**
     * Returns one maximum per requested stream, index-aligned with types, so it pairs with
     * getVolumes when both get the same list; with no types it returns an empty array.
     */
    fun getMaxVolumes(context: Context, vararg types: Int): IntArray {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = IntArray(types.size)
        for (i in types.indices) {
            max[i] = audioManager.getStreamMaxVolume(types[i])
        }
        return max
    }

    fun getVolumes(context: Context, vararg types: Int): IntArray {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = IntArray(types.size)
        for (i in types.indices) {
            result[i] = audioManager.getStreamVolume(types[i])
        }
        return result
    }

    /**
     * Because the battery broadcast is sticky, registering for it delivers the current battery
     * intent right away, so the listener gets a first snapshot without waiting for a change. The
     * observer is registered with descendants, so it covers every Settings.System entry.
     */
    fun startMonitoring(context: Context) {
        running = true
        val batteryChangedFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        context.registerReceiver(receiver, batteryChangedFilter)
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            observer
        )
        NetworkSignalMonitor.start(context, SignalLevelForwarder())
    }

    fun isCharging(context: Context): Boolean {
        val batteryChangedFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery intent, or null if there is none.
        val batteryStatus = context.registerReceiver(null, batteryChangedFilter)

        return if (batteryStatus != null) {
            val chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            // AC, wireless or USB power counts as charging; a missing extra reads as -1, giving
            // false.
            chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
                    chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS ||
                    chargePlug == BatteryManager.BATTERY_PLUGGED_USB
        } else {
            false
        }
    }

    fun stopMonitoring(context: Context) {
        // An exception from any step, such as unregistering a receiver that was never registered,
        // ends the block silently and skips the steps after it.
        runCatching {
            running = false
            context.contentResolver.unregisterContentObserver(observer)
            context.unregisterReceiver(receiver)
            NetworkSignalMonitor.stop()
        }
    }



    fun setAlarmVolume(context: Context, volume: Int) {
        setStreamVolume(context, AudioManager.STREAM_ALARM, volume)
    }
    fun setMusicVolume(context: Context, volume: Int) {
        setStreamVolume(context, AudioManager.STREAM_MUSIC, volume)
    }
    fun setNotificationVolume(context: Context, volume: Int) {
        setStreamVolume(context, AudioManager.STREAM_NOTIFICATION, volume)
    }

    fun setStreamVolume(context: Context, streamType: Int, volume: Int) {
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // From Marshmallow, if Do Not Disturb is filtering interruptions and the app holds policy
        // access, all interruptions are allowed again before the notification volume changes.
        // Without that access, the filter is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (streamType == AudioManager.STREAM_NOTIFICATION) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val currentFilter = notificationManager.currentInterruptionFilter
                if (currentFilter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                    if (notificationManager.isNotificationPolicyAccessGranted) {
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                    }
                }
            }
        }
        audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND)
    }

    /**
     * Shared snapshot written by updateViewData and SignalLevelForwarder. A wifiStep of -1 matches
     * the no-capabilities value from NetworkSignalMonitor, and the max-step fields stay null until
     * the first updateViewData.
     */
    private var viewData = DeviceInfoViewData(
        batteryPercent = 0,
        isCharging = false,
        wifiStep = -1,
        volumeMusicStep = 0,
        volumeAlarmStep = 0,
        volumeNotificationStep = 0
    )

              private var running = false
    fun isRunning(): Boolean {
        return running
    }

    private val observer: SettingsObserver = SettingsObserver()
    /**
     * Handler() binds to the Looper of the thread that builds this manager, so that thread needs a
     * Looper, and onChange runs on it.
     */
    inner class SettingsObserver : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            listener?.onSettingsChanged()
        }
    }
    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null) {
                // Each battery broadcast rebuilds the full snapshot, volumes included, not just
                // the battery fields.
                listener?.onDataUpdated(updateViewData(context))
            }
        }
    }


    var listener: Listener? = null

    interface Listener {
        fun onDataUpdated(viewData: DeviceInfoViewData?)
        fun onSettingsChanged()
    }

    /**
     * Replaces only wifiStep, so battery and volume values from the last updateViewData are kept.
     */
    inner class SignalLevelForwarder : NetworkSignalMonitor.SignalListener {
        override fun onSignalLevelChanged(level: Int) {
            viewData = viewData.copy(
                wifiStep = level)
            listener?.onDataUpdated(viewData)
        }
    }



    companion object {
        private const val TAG = "DeviceInfoManager"
    }
}
