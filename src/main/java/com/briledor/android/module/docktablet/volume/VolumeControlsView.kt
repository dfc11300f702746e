/*
 * Shows a panel of three seek bars for music, alarm and notification volume, each with a
 * percentage label, and reports user drags to a VolumeListener. The steps properties set each
 * bar's maximum, and the step properties move the bar and rewrite its label. So step counts have
 * to be assigned before steps, as bindDeviceInfo does. bindDeviceInfo also checks the Do Not
 * Disturb state. When the notification volume is locked, it disables that bar and shows an info
 * text and a button that calls ApplicationLauncher.deactivateDoNotDisturb.
 */
package com.briledor.android.module.docktablet.volume

import android.app.NotificationManager
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ApplicationLauncher
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show
import com.briledor.android.launcher.R
import device.info.DeviceInfoViewData

class VolumeControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), SeekBar.OnSeekBarChangeListener {

    var listener: VolumeListener? = null

    /**
     * Each step setter reads the matching steps property at call time; while that is still 0, the
     * label is emptied instead of being divided by zero.
     */
    var musicStep: Int = 0
        set(value) {
            field = value
            updateSeekBar(
                seekBar = findViewById<SeekBar>(R.id.musicVolumeControlsSeekBar),
                textView = findViewById<TextView>(R.id.percentMusicVolumeControlsTextView),
                step = field,
                steps = musicSteps
            )
        }

    var alarmStep: Int = 0
        set(value) {
            field = value
            updateSeekBar(
                seekBar = findViewById<SeekBar>(R.id.alarmVolumeControlsSeekBar),
                textView = findViewById<TextView>(R.id.percentAlarmVolumeControlsTextView),
                step = field,
                steps = alarmSteps
            )
        }

    var notificationStep: Int = 0
        set(value) {
            field = value
            updateSeekBar(
                seekBar = findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar),
                textView = findViewById<TextView>(R.id.percentNotificationVolumeControlsTextView),
                step = field,
                steps = notificationSteps
            )
        }

    var musicSteps: Int = 0
        set(value) {
            field = value
            findViewById<SeekBar>(R.id.musicVolumeControlsSeekBar).max = field
        }

    var alarmSteps: Int = 0
        set(value) {
            field = value
            findViewById<SeekBar>(R.id.alarmVolumeControlsSeekBar).max = field
        }

    var notificationSteps: Int = 0
        set(value) {
            field = value
            findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar).max = field
        }

    init {
        View.inflate(context, R.layout.dock_tablet_view_volume, this)

        // These calls run while all step counts are 0, so they clear the three percentage labels.
        musicStep = 0
        alarmStep = 0
        notificationStep = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.elevation = context.resources.getDimension(R.dimen.default_padding_x0_25)
        }

        // seek bar
        findViewById<SeekBar>(R.id.musicVolumeControlsSeekBar).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.alarmVolumeControlsSeekBar).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar).setOnSeekBarChangeListener(this)

        // Touches that reach the panel itself, outside the seek bars and button, stop here instead
        // of passing to the views behind it.
        this.setOnTouchListener(TouchBlocker)

        findViewById<TextView>(R.id.doNotDisturbActivatedInfoVolumeControlsTextView)?.let {
            it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        findViewById<View>(R.id.doNotDisturbDeactivateVolumeControlsButton).setOnClickListener(
            DeactivateClickListener(
                context
            )
        )
    }

    fun bindDeviceInfo(deviceInfo: DeviceInfoViewData) {
        // A null step count keeps the previous maximum. Counts are set first so that the step
        // setters below compute percentages against the new count.
        deviceInfo.volumeMusicSteps?.let { musicSteps = it }
        deviceInfo.volumeAlarmSteps?.let { alarmSteps = it }
        deviceInfo.volumeNotificationSteps?.let { notificationSteps = it }

        musicStep = deviceInfo.volumeMusicStep
        alarmStep = deviceInfo.volumeAlarmStep
        notificationStep = deviceInfo.volumeNotificationStep

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Before Android M the bar always stays enabled. From M on, it is locked only when a
        // filter other than INTERRUPTION_FILTER_ALL is active and notification policy access is
        // not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL && !notificationManager.isNotificationPolicyAccessGranted) {
            findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar).isEnabled = false
            findViewById<TextView>(R.id.doNotDisturbActivatedInfoVolumeControlsTextView).show()
            findViewById<View>(R.id.doNotDisturbDeactivateVolumeControlsButton).show()
        } else {
            findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar).isEnabled = true
            findViewById<TextView>(R.id.doNotDisturbActivatedInfoVolumeControlsTextView).hide()
            findViewById<View>(R.id.doNotDisturbDeactivateVolumeControlsButton).hide()
        }
    }

    /**
     * With positive steps, the bar maximum is set and the label shows the integer percentage: step
     * 7 of 15 gives 700 / 15 = 46, so "46%". Null or non-positive steps clear the label and leave
     * the maximum unchanged here. Progress moves only when the step lies between the bar's minimum
     * (0 before Android O) and its maximum, so an out-of-range step keeps the previous position.
     */
    private fun updateSeekBar(seekBar: SeekBar, textView: TextView, step: Int, steps: Int?) {
        steps.let {
            if (it != null && it > 0) {
                seekBar.max = it
                textView.text = ((step * 100) / it).toString() + "%"
            } else {
                textView.text = ""
            }
        }

        if (step <= seekBar.max) {
            if (step >= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) seekBar.min else 0) {
                seekBar.progress = step
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags are forwarded. Progress set from updateSeekBar arrives with fromUser
        // false and is not echoed back to the listener.
        if (fromUser) {
            // The bar is matched against each of the three views by equality; a bar matching none
            // is ignored.
            when (seekBar) {
                findViewById<SeekBar>(R.id.musicVolumeControlsSeekBar) -> {
                    listener?.onMusicVolumeChanged(progress)
                }
                findViewById<SeekBar>(R.id.alarmVolumeControlsSeekBar) -> {
                    listener?.onAlarmVolumeChanged(progress)
                }
                findViewById<SeekBar>(R.id.notificationVolumeControlsSeekBar) -> {
                    listener?.onNotificationVolumeChanged(progress)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    // Consumes every touch on the panel
    private object TouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            return true
        }
    }

    private class DeactivateClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(view: View) {
            ApplicationLauncher.deactivateDoNotDisturb(context)
        }
    }

    interface VolumeListener {
        fun onMusicVolumeChanged(volume: Int)
        fun onNotificationVolumeChanged(volume: Int)
        fun onAlarmVolumeChanged(volume: Int)
    }

}
