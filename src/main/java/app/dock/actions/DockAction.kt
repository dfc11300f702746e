/*
 * Describes one dock entry, with its label, icons, action and target package, and records its
 * launch as analytics events.
 */
package app.dock.actions

import android.content.Context
import androidx.annotation.DrawableRes
import app.analytics.Analytics

data class DockAction(
    val label: CharSequence,
    @DrawableRes val icon: Int,
    val action: String,
    val packageName: String,
    val selected: Boolean,
    @DrawableRes val iconSelected: Int? = null
) {
    fun launch(context: Context) {
        Analytics.logEvent(
            context = context,
            event = "start_app",
            "package_name",
            packageName
        )
        // Known dock packages map to their own event name, so the gallery package gives
        // start_dock_photos; any other package logs n/a.
        val eventType = when (packageName) {
            "com.briledor.android.contacts" -> "start_dock_contacts"
            "com.briledor.android.gallery" -> "start_dock_photos"
            "com.briledor.android.browser" -> "start_dock_browser"
            "com.briledor.android.email" -> "start_dock_mails"
            "com.briledor.android.tablet.launcher" -> "start_dock_launcher"
            else -> "n/a"
        }
        // This second event follows the generic start_app event, and both carry the package name.
        Analytics.logEvent(
            context = context,
            event = eventType,
            "package_name",
            packageName
        )
    }
}
