/*
 * Passes system notification events on to the launcher's two notification managers, always
 * NotificationManager2 first and NotificationsManager second, for both posted and removed
 * notifications. The companion's instance is readable anywhere but is written only by the connect
 * and disconnect callbacks, so callers can use it to tell whether the listener is currently bound.
 */
package com.briledor.android.modules.launcher.notifications

import android.content.Intent
import android.os.IBinder
import android.service.notification.StatusBarNotification
import app.launcher.notifications.manager.NotificationManager2
import app.notifications.NotificationsManager

/**
 * Started and stopped by the system. Only while connected is it published through instance, and it
 * passes posted and removed notifications to NotificationManager2 and NotificationsManager.
 */
class NotificationListenerService : android.service.notification.NotificationListenerService() {

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        NotificationListenerService.instance = this
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        NotificationListenerService.instance = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        // A null notification is dropped before either manager sees it, so neither handler needs
        // its own null check.
        if (sbn == null) return
        NotificationManager2.handleNotificationPosted(applicationContext, sbn)
        NotificationsManager.addStatusBarNotification(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        if (sbn == null) return
        NotificationManager2.handleNotificationRemoved(applicationContext, sbn)
        NotificationsManager.removeStatusBarNotification(sbn)
    }

    companion object {
        /**
         * Starts as null and goes back to null on disconnect, so a non-null value means the
         * listener is connected right now.
         */
        var instance: android.service.notification.NotificationListenerService? = null
            private set
    }
}
