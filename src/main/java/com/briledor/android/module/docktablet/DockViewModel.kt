/*
 * Supplies the dock's state through three LiveData streams: dock actions, device info and badge
 * updates. Its private lifecycle-annotated methods run only after bindLifecycle attaches it. The
 * device-info listener lives from ON_CREATE to ON_DESTROY and the notifications listener from
 * ON_RESUME to ON_PAUSE. Each resume pushes fresh device info and badge state, because events that
 * happen while paused are not received. Volume writes go out through applySettings to the device
 * info manager, and the results come back through onSettingsChanged or onDataUpdated.
 */
package com.briledor.android.module.docktablet

import android.app.Application
import android.service.notification.StatusBarNotification
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.util.updateLiveData
import app.device.info.DeviceInfoController
import com.briledor.android.launcher.R
import app.dock.actions.DockAction
import app.dock.actions.DockActionsManager
import device.info.DeviceInfoManager
import device.info.DeviceInfoViewData
import app.notifications.NotificationsManager
import com.briledor.android.library.utils.BaseAndroidViewModel

class DockViewModel(app: Application) : BaseAndroidViewModel(app), DeviceInfoManager.Listener,
    NotificationsManager.NotificationListener {

    val actionsLiveData = MutableLiveData<Array<DockAction>>()

    val deviceInfoLiveData = MutableLiveData<DeviceInfoViewData>()

    /**
     * One stream carries both badge kinds, and the observer tells them apart by subclass.
     */
    val badgeLiveData = MutableLiveData<BadgeUpdate>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun loadDockActions() {
        // Actions load once per creation, and on failure the result is ignored and the stream
        // stays empty.
        DockActionsManager.getHomeDockActionsAsync(requireApplication()) { result ->
            result.onSuccess { actions ->
                actionsLiveData.updateLiveData(actions)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun registerDeviceInfoListener() {
        // Paired with the removal on ON_DESTROY.
        DeviceInfoController.addListener(requireApplication(), this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun registerNotifications() {
        NotificationsManager.let { notificationsManager ->
            notificationsManager.addListener(this)

            // Registering does not replay past notifications, so the current badge state is pushed
            // right away.
            badgeLiveData.updateLiveData(
                BadgeUpdate.UpdateNotificationBadge(
                    isVisible = notificationsManager.hasNotifications()
                )
            )
        }

        updateEmailBadge()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun unregisterDeviceInfoListener() {
        DeviceInfoController.removeListener(requireApplication(), this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun unregisterNotifications() {
        // Paired with the registration on ON_RESUME, so no badge events are handled while paused.
        NotificationsManager.removeListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun updateDeviceInfo() {
        deviceInfoLiveData.updateLiveData(
            DeviceInfoController.deviceInfoManager.updateViewData(requireApplication())
        )
    }

    /**
     * Both notification callbacks ignore the given notification and recompute everything from the
     * manager, so the badges always match the current set.
     */
    override fun onNotificationPosted(statusBarNotification: StatusBarNotification) {
        badgeLiveData.updateLiveData(
            BadgeUpdate.UpdateNotificationBadge(
                isVisible = NotificationsManager.hasNotifications()
            )
        )

        updateEmailBadge()
    }

    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification) {
        badgeLiveData.updateLiveData(
            BadgeUpdate.UpdateNotificationBadge(
                isVisible = NotificationsManager.hasNotifications()
            )
        )

        updateEmailBadge()
    }

    /**
     * Only the first notification from the mail package counts. A failure type gives the error
     * badge; any other type, including a missing extra, gives the info badge. No notification
     * hides the badge.
     */
    fun updateEmailBadge() {
        // update the email notification icon
        val emailNotification =
            NotificationsManager.getNotificationsForPackage("com.briledor.android.email")
                .firstOrNull()

        emailNotification?.let { statusBarNotification ->
            when (statusBarNotification.notification.extras.getString("EXTRA_TYPE")) {
                "TYPE_AUTHENTICATION_FAILED",
                "TYPE_SENDING_FAILED" -> {
                    // Display an error icon
                    badgeLiveData.updateLiveData(
                        BadgeUpdate.UpdateEmailNotificationBadge(
                            drawableRes = R.drawable.dock_tablet_ic_notification_badge_error
                        )
                    )
                }
                else -> {
                    badgeLiveData.updateLiveData(
                        BadgeUpdate.UpdateEmailNotificationBadge(
                            drawableRes = R.drawable.dock_tablet_ic_notification_badge_info
                        )
                    )
                }
            }
        } ?: run {
            // No mail notification remains, so a hide update is sent with a null drawable.
            badgeLiveData.updateLiveData(
                BadgeUpdate.UpdateEmailNotificationBadge(
                    isVisible = false
                )
            )
        }
    }

    override fun onDataUpdated(deviceInfo: DeviceInfoViewData?) {
        // A null update is ignored, and the last device info is kept.
        deviceInfo?.let { deviceInfoLiveData.updateLiveData(it) }
    }

    override fun onSettingsChanged() {
        deviceInfoLiveData.updateLiveData(
            DeviceInfoController.deviceInfoManager.updateViewData(requireApplication())
        )
    }

    /**
     * Update setting if they are not null.
     */
    fun applySettings(
        musicVolume: Int? = null, alarmVolume: Int? = null, notificationVolume: Int? = null
    ) {
        // Each non-null argument is written in turn: for example, applySettings(alarmVolume = 3)
        // calls only setAlarmVolume.
        musicVolume?.let {
            DeviceInfoController.deviceInfoManager.setMusicVolume(
                requireApplication(), musicVolume
            )
        }

        alarmVolume?.let {
            DeviceInfoController.deviceInfoManager.setAlarmVolume(
                requireApplication(), alarmVolume
            )
        }

        notificationVolume?.let {
            DeviceInfoController.deviceInfoManager.setNotificationVolume(
                requireApplication(), notificationVolume
            )
        }
    }

    /**
     * The sealed class limits badge updates to the two cases the fragment checks.
     */
    sealed class BadgeUpdate {

        /**
         * isVisible defaults to true, so an update built only with a drawable shows that badge.
         */
        data class UpdateEmailNotificationBadge(
            val drawableRes: Int? = null, val isVisible: Boolean = true
        ) : BadgeUpdate()

        data class UpdateNotificationBadge(
            val isVisible: Boolean = true
        ) : BadgeUpdate()
    }
}
