/*
 * Fans device info events out to many listeners: the first listener added starts the shared
 * DeviceInfoManager and makes this object its single listener, every callback is forwarded to
 * registered listeners in add order, and removing the last one detaches and stops the manager.
 */
package app.device.info

import android.content.Context
import device.info.DeviceInfoManager
import device.info.DeviceInfoViewData

object DeviceInfoController : DeviceInfoManager.Listener {
    val deviceInfoManager = DeviceInfoManager()
    private val listeners = ArrayList<DeviceInfoManager.Listener>()

    fun addListener(context: Context, listener: DeviceInfoManager.Listener) {
        deviceInfoManager.apply {
            if (!isRunning()) {
                startMonitoring(context = context)
                this.listener = this@DeviceInfoController
            }
        }
        // Removing first keeps one entry per listener and moves a re-added listener to the end.
        listeners.remove(listener)
        listeners.add(listener)
    }

    fun removeListener(context: Context, listener: DeviceInfoManager.Listener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            deviceInfoManager.apply {
                this.listener = null
                stopMonitoring(context = context)
            }
        }
    }

    override fun onDataUpdated(viewData: DeviceInfoViewData?) {
        listeners.forEach {
            it.onDataUpdated(viewData = viewData)
        }
    }

    override fun onSettingsChanged() {
        listeners.forEach {
            it.onSettingsChanged()
        }
    }
}
