/*
 * Shows a dock strip of device controls (clock, help, wifi, volume, battery and notifications)
 * that forwards taps to a ControlsListener and redraws status icons from a DeviceInfoViewData. The
 * click handlers are attached once in init and read listener at tap time, so the listener can be
 * set or replaced later, and taps while it is null are ignored. bindDeviceInfo updates the status:
 * it sets the battery view, then the wifi and volume icons.
 */
package com.briledor.android.module.docktablet.controls

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.launcher.R
import device.info.DeviceInfoViewData
import android.widget.ImageView
import com.briledor.android.library.ui.views.BatteryView

class ControlsDockItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    var listener: ControlsListener? = null

    init {
        View.inflate(context, R.layout.dock_tablet_view_controls, this)

        setBackgroundColor(ContextCompat.getColor(context, R.color.controlsDockBackground))

        findViewById<View>(R.id.dockControlsTextClock).setOnClickListener { listener?.onClockClick() }
        findViewById<View>(R.id.dockControlsHelpImageView).setOnClickListener { listener?.onHelpClick() }
        findViewById<ImageView>(R.id.dockControlsWifiImageView).setOnClickListener { listener?.onWifiClick() }
        findViewById<ImageView>(R.id.dockControlsVolumeImageView).setOnClickListener { listener?.onVolumeClick() }
        findViewById<BatteryView>(R.id.dockControlsBatteryView).setOnClickListener { listener?.onBatteryClick() }
        findViewById<ImageView>(R.id.dockControlsNotificationsImageView).setOnClickListener { listener?.onNotificationsClick() }
    }

    fun bindDeviceInfo(deviceInfo: DeviceInfoViewData) {
        findViewById<BatteryView>(R.id.dockControlsBatteryView).setStatus(
            percent = deviceInfo.batteryPercent,
            charging = deviceInfo.isCharging
        )

        updateWifiIcon(deviceInfo)
        updateVolumeIcon(deviceInfo)
    }

    /**
     * The chosen color is wrapped in a ColorStateList so the same tint applies in every drawable
     * state of the icon.
     */
    fun updateNotificationsTint(hasNotifications: Boolean) {
        findViewById<ImageView>(R.id.dockControlsNotificationsImageView).imageTintList = ColorStateList.valueOf(
            if (hasNotifications) {
                ContextCompat.getColor(context, R.color.backgroundLight)
            } else {
                ContextCompat.getColor(context, R.color.backgroundLight)
            }
        )
    }

    /**
     * Step 0 shows the muted icon. Otherwise, a step at or below half the step count shows the low
     * icon, and a step above it shows the high icon. With a null step count, 10 is assumed, giving
     * a threshold of 5. With 15 steps the integer half is 7, so step 7 is low and step 8 is high.
     */
    private fun updateVolumeIcon(deviceInfo: DeviceInfoViewData) {
        findViewById<ImageView>(R.id.dockControlsVolumeImageView).setImageResource(
            if (deviceInfo.volumeMusicStep == 0) {
                R.drawable.ic_volume_off_white_48dp
            } else {
                if (deviceInfo.volumeMusicStep <= (deviceInfo.volumeMusicSteps ?: 10) / 2) {
                    R.drawable.ic_volume_down_white_48dp
                } else {
                    R.drawable.ic_volume_up_white_48dp
                }
            }
        )
    }

    /**
     * Steps 0 to 4 map to the matching bar icon; any other value, including negatives or steps
     * above 4, shows the wifi-off icon.
     */
    private fun updateWifiIcon(deviceInfo: DeviceInfoViewData) {
        val iconRes = when (deviceInfo.wifiStep) {
            0 -> R.drawable.ic_signal_wifi_0_bar_white_48dp
            1 -> R.drawable.ic_signal_wifi_1_bar_white_48dp
            2 -> R.drawable.ic_signal_wifi_2_bar_white_48dp
            3 -> R.drawable.ic_signal_wifi_3_bar_white_48dp
            4 -> R.drawable.ic_signal_wifi_4_bar_white_48dp
            else -> R.drawable.ic_signal_wifi_off_white_48dp
        }

        findViewById<ImageView>(R.id.dockControlsWifiImageView).setImageResource(iconRes)
    }

    interface ControlsListener {
        fun onWifiClick()
        fun onVolumeClick()
        fun onNotificationsClick()
        fun onHelpClick()
        fun onBatteryClick()
        fun onClockClick()
    }
}
