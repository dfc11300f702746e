package app.device.type

import android.content.Context
import app.util.DeviceUtils2

/**
 * An utility to describe the device type.
 */
class DeviceType {
  companion object {
    /**
     * Returns the device model code.
     * @return ie: `sb1`.
     */
    fun getModelCode(): String {
      // Checks run in order and the first match wins; an unrecognized device gets "??".
      return when {
        DeviceUtils2.isLeNumero1Device() -> "sa1"
        DeviceUtils2.isLeNumeroMiniDevice() -> "sb1"
        DeviceUtils2.isLeNumero2Device() -> "sc1"
        DeviceUtils2.isCeliaDevice() -> "ta1"
        else -> "??"
      }
    }


    /**
     * Returns the platform level.
     *
     * @param context Any context.
     * @return 3 when [DeviceUtils2.isCeliaDevice] or [DeviceUtils2.isTablet], 2 otherwise.
     */
    fun getPlatformLevel(context: Context): Int {
      // Specific devices are checked before isTablet, so a LeNumero device returns 2 even if it
      // would count as a tablet.
      return when {
        DeviceUtils2.isLeNumero1Device() || DeviceUtils2.isLeNumeroMiniDevice() -> "2".toInt()

        DeviceUtils2.isCeliaDevice() -> "3".toInt()

        DeviceUtils2.isTablet(context) -> "3".toInt()

        else -> "2".toInt()
      }
    }
  }
}
