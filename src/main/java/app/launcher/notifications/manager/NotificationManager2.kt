/*
 * Keeps one process-wide record of notifications from SMS and dialer packages and tells registered
 * listeners when a package gains or loses one. The handle methods fill and clear
 * activeNotifications, keeping at most one entry per package. hasNotificationFrom and
 * cancelDefaultAppNotification read that list. Listener callbacks run inside launchMain.
 * isAvailable checks whether notification access is granted, and the dialog and settings helpers
 * lead the user to grant it.
 */
package app.launcher.notifications.manager

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.provider.Telephony
import android.service.notification.StatusBarNotification
import app.launcher.apps.Action
import app.res.ids.AppStrings
import app.util.ApplicationLauncher
import app.util.UiUtils
import app.util.launchMain
import app.util.logError
import com.briledor.android.modules.launcher.notifications.NotificationListenerService

object NotificationManager2
{
    // Registered listeners, with each instance held at most once by addListener and
    // removeListener.
    private val listeners = ArrayList<NotificationListener>()
    // Holds only the first notification seen per package, since later posts from a tracked package
    // are skipped, and drops entries by package rather than by key.
    private val activeNotifications = ArrayList<StatusBarNotification>()

    // Callbacks get only the package name, fired when its first tracked notification appears or
    // when its entry is cleared.
    interface NotificationListener
    {
        fun onNotificationPosted(packageName: String)
        fun onNotificationRemoved(packageName: String)
    }

    // ---------------------------------------------------------------------------------------------
    //   Public
    // ---------------------------------------------------------------------------------------------

    fun addListener(listener: NotificationListener)
    {
        // A repeated registration is ignored, so a listener receives each event once.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removeListener(listener: NotificationListener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener)
    }

    // On yes, a how-to toast is shown and the notification access settings open; no just dismisses
    // the dialog.
    fun showListenerPermissionDialog(context: Context)
    {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(AppStrings.launcher_dialog_start_notification_listener_activity_title)
        builder.setMessage(AppStrings.launcher_dialog_start_notification_listener_activity_message)
        builder.setPositiveButton(AppStrings.common_yes)
        { _, _ ->
            UiUtils.showToast(context, null, AppStrings.launcher_dialog_start_notification_listener_activity_how_to_toast)
            openListenerSettings(context)
        }
        builder.setNegativeButton(AppStrings.common_no, null)
        builder.show()
    }

    fun openListenerSettings(context: Context)
    {
        // line bellow opens notification setting activity used to grant for NotificationListener access, not possible before LOLLIPOP_MR1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            ApplicationLauncher.startAction(context, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, false, null, null, true)
    }

    fun isAvailable(context: Context): Boolean
    {
        // Stays false if the setting is null or the lookup throws, because the exception is only
        // logged.
        var listenerEnabled = false
        try
        {
            // The setting is one string naming the enabled listener components, so a substring
            // match on this package name counts as enabled.
            listenerEnabled = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners").contains(context.packageName)
        }
        catch (ex: Exception)
        {
            logError("Gelog", "NotificationManager - isAvailable: ", ex)
        }

        return listenerEnabled
    }

    // Cancels the tracked notification of the default SMS or dialer app that the shortcut stands
    // for, returning silently before Lollipop or without listener access.
    fun cancelDefaultAppNotification(context: Context, action: Action)
    {
        // notifications not supported before LOLLIPOP
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return

        if (!isAvailable(context))
            return

        // Only SMS and dialer manual shortcuts map to a package: an SMS shortcut resolves to the
        // default SMS app, and any other action returns early.
        val packageName =
                if (action is Action.ManualShortcut && action.manualShortcutType == Action.ManualShortcut.ManualShortcutType.SMS)
                {
                    Telephony.Sms.getDefaultSmsPackage(context)
                }
                else if (action is Action.ManualShortcut && action.manualShortcutType == Action.ManualShortcut.ManualShortcutType.DIALER)
                {
                    "com.android.dialer"
                }
                else
                {
                    null
                } ?: return

        // get first notification from the default application
        val statusBarNotification = activeNotifications.firstOrNull { it.packageName == packageName } ?: return

        // cancel notification via the listener service
        val notificationListenerService = NotificationListenerService.instance
        // Nothing happens when no service instance exists, and the list entry is not removed here.
        notificationListenerService?.cancelNotification(statusBarNotification.key)
    }

    // ---------------------------------------------------------------------------------------------
    //   Internal use
    // ---------------------------------------------------------------------------------------------

    fun handleNotificationPosted(context: Context, statusBarNotification: StatusBarNotification)
    {
        // filter notifications to notify
        if ((statusBarNotification.packageName in listOf("com.android.dialer", "com.android.server.telecom")) ||
            (statusBarNotification.packageName == ApplicationLauncher.getSmsPackage(context)) ||
            (statusBarNotification.packageName == ApplicationLauncher.getDefaultDialerPackage(context)))
        {
            // stop when already in notifications
            if (activeNotifications.none { it.packageName == statusBarNotification.packageName })
            {
                // add to our list
                activeNotifications.add(statusBarNotification)

                // notify all listeners about notifications
                launchMain { listeners.forEach { it.onNotificationPosted(statusBarNotification.packageName) } }
            }
        }
    }

    // Any removed notification from a tracked package clears that package's entry. For example, if
    // a package posted two and one is removed, hasNotificationFrom turns false while the other
    // remains. Listeners are told once.
    fun handleNotificationRemoved(context: Context, statusBarNotification: StatusBarNotification)
    {
        // stop when not in notifications
        if (activeNotifications.any { it.packageName == statusBarNotification.packageName })
        {
            // remove from our list
            activeNotifications.removeAll { it.packageName == statusBarNotification.packageName }

            // notify all listeners about notification removed
            launchMain { listeners.forEach { it.onNotificationRemoved(statusBarNotification.packageName) } }
        }
    }

    // True after a post from the package is tracked and until any removal for that package clears
    // it.
    fun hasNotificationFrom(packageName: String): Boolean
    {
        return activeNotifications.any { it.packageName == packageName }
    }
}
