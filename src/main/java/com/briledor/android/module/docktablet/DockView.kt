/*
 * Inflates the tablet dock: a ConstraintLayout that holds one controls item and five action items.
 * It listens to every item itself and forwards each tap to its single listener, so the host deals
 * with one object only. Data comes in from outside through setDockActions and setDeviceInfo, which
 * write straight into the child views found by id.
 */
package com.briledor.android.module.docktablet

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.util.UiUtils
import f.e.a.b.n.ui.setPadding
import com.briledor.android.launcher.R
import app.dock.actions.DockAction
import device.info.DeviceInfoViewData
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import com.briledor.android.module.docktablet.controls.ControlsDockItemView

class DockView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    ActionDockItemView.DockActionListener, ControlsDockItemView.ControlsListener {

    /**
     * Stays null until the host sets it, and taps made before then are dropped.
     */
    var listener: DockActionListener?=null

    init {
        // Inflating with this view as root attaches the layout's children directly to the dock.
        inflate(context, R.layout.dock_tablet_view_dock, this)

        setBackgroundColor(ContextCompat.getColor(context, R.color.controlsDockBackground))

        setPadding(top = context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25))

        // In portrait the controls item gets a horizontal weight of 0.55; the weight is set only
        // when its params are ConstraintLayout params.
        if (UiUtils.isPortrait(context)) {
            findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView).apply {
                (layoutParams as? ConstraintLayout.LayoutParams)?.horizontalWeight = 0.55f
            }
        }

        // add listeners
        findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView).listener = this

        // add listeners
        findViewById<ActionDockItemView>(R.id.dockHomeActionDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockMailsActionDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockInternetDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockPhotosDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockContactsDockItemView).listener = this
    }

    fun setDockActions(actions: Array<DockAction>) {
        // Expects exactly five actions in the order home, mails, internet, contacts, photos. Any
        // other count is ignored, and the items keep their current actions.
        if (actions.size == 5) {
            findViewById<ActionDockItemView>(R.id.dockHomeActionDockItemView).dockAction = actions[0]
            findViewById<ActionDockItemView>(R.id.dockMailsActionDockItemView).dockAction = actions[1]
            findViewById<ActionDockItemView>(R.id.dockInternetDockItemView).dockAction = actions[2]
            // Photos takes index 4 and contacts index 3, matching the order stated above rather
            // than the order of the views.
            findViewById<ActionDockItemView>(R.id.dockPhotosDockItemView).dockAction = actions[4]
            findViewById<ActionDockItemView>(R.id.dockContactsDockItemView).apply {
                dockAction = actions[3]
                // Only the contacts item is drawn rounded.
                rounded = true
            }
        }
    }

    fun setDeviceInfo(deviceInfoViewData: DeviceInfoViewData) {
        findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView).bindDeviceInfo(
            deviceInfoViewData
        )
    }

    override fun onHelpClick() {
        listener?.onHelpClick()
    }

    override fun onBatteryClick() {
        listener?.onBatteryClick()
    }

    override fun onNotificationsClick() {
        this.listener?.onNotificationsClick()
    }

    /**
     * The item view that was clicked is dropped, and only its action reaches the host.
     */
    override fun onDockActionClick(actionDockItemView: ActionDockItemView, action: DockAction) {
        listener?.onActionSelected(action)
    }

    override fun onClockClick() {
        listener?.onClockClick()
    }

    override fun onWifiClick() {
        listener?.onWifiClick()
    }

    override fun onVolumeClick() {
        listener?.onVolumeClick()
    }

    /**
     * Extends ControlsListener so one host handles both the control taps and the action
     * selections.
     */
    interface DockActionListener : ControlsDockItemView.ControlsListener {
        fun onActionSelected(action: DockAction)
    }
}
