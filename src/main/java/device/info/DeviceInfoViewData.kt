/*
 * Immutable snapshot handed to DeviceInfoManager listeners; the max-step fields stay null until
 * stream maxima are read.
 */
package device.info

data class DeviceInfoViewData(
    val batteryPercent: Int,
    val isCharging: Boolean,
    val wifiStep: Int,
    val volumeMusicStep: Int,
    val volumeAlarmStep: Int,
    val volumeNotificationStep: Int,
    val volumeMusicSteps: Int? = null,
    val volumeAlarmSteps: Int? = null,
    val volumeNotificationSteps: Int? = null)
