/*
 * Shows VolumeControlsView as the whole content of a dialog that has no title and closes when
 * touched outside. Callers push device data with updateDeviceInfo and receive volume changes
 * through setVolumeListener, both forwarded to the view.
 */
package app.launcher.android.module.dock.volume

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.briledor.android.module.docktablet.volume.VolumeControlsView
import device.info.DeviceInfoViewData

/**
 * Dialog of the tablet dock holding the volume controls (music, alarm, notification).
 */
class VolumeDialog(context: Context) : Dialog(context) {

    val volumeControls = VolumeControlsView(context)

    init {
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(volumeControls)
        setCanceledOnTouchOutside(true)
    }

    fun updateDeviceInfo(deviceInfo: DeviceInfoViewData) {
        volumeControls.bindDeviceInfo(deviceInfo)
    }

    fun setVolumeListener(listener: VolumeControlsView.VolumeListener) {
        volumeControls.listener = listener
    }
}
