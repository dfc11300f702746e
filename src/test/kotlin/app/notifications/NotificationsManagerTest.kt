/*
 * Feeds notifications built by the testsupport notification helper into a
 * NotificationListenerService created through Robolectric, then reads NotificationsManager's list
 * for one package. Two packages post with the same id. The test expects a repost to replace the
 * existing entry instead of adding one, and a removal from one package to leave the other
 * package's entry in place.
 */
package app.notifications

import com.briledor.android.modules.launcher.notifications.NotificationListenerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.notification

@RunWith(RobolectricTestRunner::class)
class NotificationsManagerTest {

    @Test
    fun anUpdateReplacesItsEntryAndARemovalDropsOnlyItsOwn() {
        val listener = Robolectric.buildService(NotificationListenerService::class.java).create().get()
        // Two apps' notifications with the same id.
        val mail = notification("org.zeta.mail")
        val chat = notification("org.zeta.chat")
        try {
            listener.onNotificationPosted(mail)
            listener.onNotificationPosted(chat)
            // The mail app updates its notification: it is posted again.
            listener.onNotificationPosted(notification("org.zeta.mail"))
            // One entry after two posts from the mail package shows that the repost replaced the
            // first one.
            assertEquals(1, NotificationsManager.getNotificationsForPackage("org.zeta.mail").size)
            listener.onNotificationRemoved(chat)
            // Still one after the chat removal, so removal matched on the package as well as the
            // id.
            assertEquals(1, NotificationsManager.getNotificationsForPackage("org.zeta.mail").size)
        } finally {
            // Both notifications are removed in finally so that state kept by NotificationsManager
            // does not carry into other tests, even when an assertion fails.
            listener.onNotificationRemoved(mail)
            listener.onNotificationRemoved(chat)
        }
    }
}
