/*
 * Hosts the tablet dock screen by creating a DockViewModel, tying it to this fragment's lifecycle
 * and feeding its three LiveData streams into the DockView and the volume dialog. Data flows one
 * way from view model to views: actions and device info go to the DockView, device info also goes
 * to the dialog, and badge updates go to two dock items by id. Taps flow back from the DockView
 * through the listener callbacks, which log an analytics event and hand off to
 * ApplicationLauncher. Volume slider changes return to the view model through applySettings.
 */
package com.briledor.android.module.docktablet

import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock
import android.view.View
import androidx.core.view.get
import androidx.lifecycle.Observer
import app.util.ApplicationLauncher
import app.util.UiUtils
import app.analytics.Analytics
import f.e.a.b.n.ui.showDebugToast
import com.briledor.android.launcher.R
import app.dock.actions.DockAction
import app.launcher.android.module.dock.volume.VolumeDialog
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import com.briledor.android.module.docktablet.controls.ControlsDockItemView
import com.briledor.android.module.docktablet.volume.VolumeControlsView

class DockFragment : BriledorFragment(), DockView.DockActionListener,
    VolumeControlsView.VolumeListener {

    /**
     * Built directly in onCreate, so each fragment instance gets its own view model, and nothing
     * may touch it before onCreate runs.
     */
    private lateinit var viewModel: DockViewModel

    /**
     * Created on the first volume tap and then reused, so until then device-info updates skip it.
     */
    private var volumeDialog: VolumeDialog? = null

    override val config: Config = Config(layoutRes = R.layout.dock_tablet_fragment_dock)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = DockViewModel(requireActivity().application)
        // From here the view model's lifecycle-annotated handlers follow this fragment, and they
        // are what load the actions and register the device and notification listeners.
        viewModel.bindLifecycle(lifecycle)

        // The fragment is the owner, so values arrive once it is started and the view exists;
        // findDockView still yields null if the first child is not a DockView.
        viewModel.actionsLiveData.observe(this, Observer {
            findDockView()?.setDockActions(it)
        })
        viewModel.deviceInfoLiveData.observe(this, Observer {
            // The dialog is refreshed only if it has already been opened once.
            volumeDialog?.volumeControls?.bindDeviceInfo(it)
            findDockView()?.setDeviceInfo(it)
        })
        viewModel.badgeLiveData.observe(this, Observer {
            applyBadgeUpdate(it)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closes the loop so that taps in the dock view come back to this fragment's callbacks.
        findDockView()?.listener = this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNotificationsClick() {
        Analytics.logEvent(context, "start_dock_status_bar")

        context?.let { context ->
            ApplicationLauncher.expandNotificationPanel(context)
        }
    }

    override fun onActionSelected(action: DockAction) {
        context?.let { context ->
            action.launch(context)

            // Tries the package's main entry first, and because of || startAction runs only when
            // that returns false; the debug toast marks that the fallback worked.
            val isSuccess =
                ApplicationLauncher.startIntent(context, Intent(Intent.ACTION_MAIN).apply {
                    `package` = action.packageName
                }, finishCurrentActivity = true) ||
                        ApplicationLauncher.startAction(
                            context, action.action, finishCurrentActivity = true
                        ).also { success ->
                            if (success) {
                                showDebugToast(context, "Deprecated launch mode")
                            }
                        }

            // Neither launch path started anything, so the user is told and the home screen is
            // brought back.
            if (!isSuccess) {
                // Display the information to use for KO
                UiUtils.showToast(
                    context, textRes = R.string.dock_tablet_error_cannot_start_action
                )

                // start the launcher again
                ApplicationLauncher.startIntent(context, Intent(Intent.ACTION_MAIN).apply {
                    // CATEGORY_HOME resolves to the home screen, so this reopens the launcher.
                    addCategory(Intent.CATEGORY_HOME)

                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }
    }

    override fun onHelpClick() {
        Analytics.logEvent(context, "start_dock_briledor_help")

        context?.let { context ->
            ApplicationLauncher.openViewOrLaunch(
                context, "https://tutorials.example/link/launcher/smartphone-tutorials"
            )
        }
    }

    override fun onBatteryClick() {
        Analytics.logEvent(context, "start_dock_battery")

        context?.let { context ->
            ApplicationLauncher.openSettings(context)
        }
    }

    override fun onClockClick() {
        Analytics.logEvent(context, "start_dock_clock")

        // Opens the system alarms list and closes the current activity.
        context?.let { context ->
            ApplicationLauncher.startActionIntent(
                context, AlarmClock.ACTION_SHOW_ALARMS, finishCurrentActivity = true
            )
        }
    }

    override fun onWifiClick() {
        Analytics.logEvent(context, "start_dock_wifi")

        context?.let { context ->
            ApplicationLauncher.openWifiSettings(context)
        }
    }

    override fun onVolumeClick() {
        if (volumeDialog == null) {
            // If there is no context the dialog stays null, and every call below becomes a no-op.
            volumeDialog = context?.let { VolumeDialog(it) }
        }

        volumeDialog?.show()

        // Pushes the last known device info right after showing, so the sliders start at the
        // current volumes; nothing is pushed if no value has arrived yet.
        viewModel.deviceInfoLiveData.value?.let { volumeDialog?.updateDeviceInfo(it) }
        volumeDialog?.setVolumeListener(this)

        Analytics.logEvent(context, "start_dock_volume_dialog")
    }

    /**
     * Each volume callback passes only its own value, and the nulls leave the other volumes
     * untouched.
     */
    override fun onNotificationVolumeChanged(notificationVolume: Int) {
        viewModel.applySettings(notificationVolume = notificationVolume)
    }

    override fun onAlarmVolumeChanged(alarmVolume: Int) {
        viewModel.applySettings(alarmVolume = alarmVolume)
    }

    override fun onMusicVolumeChanged(musicVolume: Int) {
        viewModel.applySettings(musicVolume = musicVolume)
    }

    /**
     * Takes the content container's first child; get(0) throws if the container is empty, and a
     * child that is not a DockView gives null.
     */
    private fun findDockView(): DockView? {
        return contentContainer?.let { it[0] } as? DockView
    }

    /**
     * For mail, the badge is shown only when it is visible and has a drawable, so
     * UpdateEmailNotificationBadge(isVisible = false) or a null drawableRes hides it; requireView
     * throws if no view exists.
     */
    private fun applyBadgeUpdate(badgeUpdate: DockViewModel.BadgeUpdate) {
        if (badgeUpdate is DockViewModel.BadgeUpdate.UpdateNotificationBadge) {
            requireView().findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView)
                .updateNotificationsTint(badgeUpdate.isVisible)
        } else if (badgeUpdate is DockViewModel.BadgeUpdate.UpdateEmailNotificationBadge) {
            if (badgeUpdate.isVisible && badgeUpdate.drawableRes != null) {
                requireView().findViewById<ActionDockItemView>(R.id.dockMailsActionDockItemView)
                    .showBadge(badgeUpdate.drawableRes)
            } else {
                requireView().findViewById<ActionDockItemView>(R.id.dockMailsActionDockItemView)
                    .hideBadge()
            }
        }
    }
}
