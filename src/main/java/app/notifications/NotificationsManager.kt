/*
 * Keeps an in-memory list of status-bar notifications and a list of listeners in one object.
 * Posting replaces any entry with the same key, and removal drops entries by key. Both then call
 * every registered listener through launchMain with the object that was passed in. Callers read
 * the list filtered by package and sorted by post time.
 */
package app.notifications

import android.service.notification.StatusBarNotification
import app.util.launchMain
import java.util.Collections

object NotificationsManager {
    private val notifications = ArrayList<StatusBarNotification>()
    private val listeners = ArrayList<NotificationListener>()

    interface NotificationListener {
        fun onNotificationPosted(notification: StatusBarNotification)
        fun onNotificationRemoved(notification: StatusBarNotification)
    }

    private class PostTimeComparator : Comparator<StatusBarNotification> {
        override fun compare(o1: StatusBarNotification, o2: StatusBarNotification): Int {
            // Sorts by postTime in ascending order, so post times 200 and 100 come out as 100 then
            // 200.
            return compareValues(o1.postTime, o2.postTime)
        }
    }

    /**
     * Builds and returns a new list, so a caller can keep it while the stored list changes; a
     * package with no notifications yields an empty list.
     */
    fun getNotificationsForPackage(packageName: String): List<StatusBarNotification> {
        val result = ArrayList<StatusBarNotification>()
        for (notification in notifications)
        {
            if (notification.packageName == packageName) {
                result.add(notification)
            }
        }
        if (result.size > 1)
        {
            Collections.sort(result, PostTimeComparator())
        }

        return result
    }

    fun hasNotifications(): Boolean = notifications.isNotEmpty()

    fun addListener(listener: NotificationListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NotificationListener) {
        listeners.remove(listener)
    }

    fun addStatusBarNotification(statusBarNotification: StatusBarNotification) {
        // An update is posted again: it replaces the entry of the same key
        notifications.removeAll{it.key == statusBarNotification.key}
        notifications.add(statusBarNotification)
        // The list is updated before the listener calls are handed to launchMain, so a listener
        // that queries this object finds the posted entry.
        launchMain {
            listeners.forEach {
                it.onNotificationPosted(statusBarNotification)
            }
        }
    }

    /**
     * Matches on the notification key (package, id and tag), so only that notification is
     * dropped. Listeners still receive the passed object.
     */
    fun removeStatusBarNotification(statusBarNotification: StatusBarNotification) {
        notifications.removeAll{it.key == statusBarNotification.key}
        launchMain {
            listeners.forEach {
                it.onNotificationRemoved(statusBarNotification)
            }
        }
    }
}
