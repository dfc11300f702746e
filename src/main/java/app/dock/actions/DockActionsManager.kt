/*
 * Builds the fixed list of five dock actions and caches it in memory. getHomeDockActionsAsync
 * hands back the cached array when there is one, and otherwise builds it in an IO coroutine.
 * Because createDefaultActions stores its result in the cache, only requests made before the first
 * build finishes do the work.
 */
package app.dock.actions

import android.content.Context
import app.device.info.DockIcons
import app.device.info.DockStrings
import app.util.CoroutinesUtils
import app.util.LoggingUtils
import f.e.a.b.n.ui.string
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

object DockActionsManager {
    private var loadJob: Job? = null
    /**
     * Null until createDefaultActions first runs; after that it holds the last array built, whose
     * selected flags reflect the context used then.
     */
    private var cachedActions: Array<DockAction>? = null

    fun createDefaultActions(context: Context): Array<DockAction> {
        val packageName = context.packageName
        // An action is marked selected when the caller's own package equals its target, so inside
        // the mail app only the mail entry is selected.
        val actions = arrayOf(
            DockAction(
                label = context.string(DockStrings.dock_tablet_action_home),
                icon = DockIcons.dock_tablet_ic_home,
                action = "com.briledor.android.tablet.launcher.START_MAIN",
                packageName = "com.briledor.android.tablet.launcher",
                selected = packageName == "com.briledor.android.tablet.launcher"
            ),
            DockAction(
                label = context.string(DockStrings.dock_tablet_action_mails),
                icon = DockIcons.dock_tablet_ic_mail_48dp,
                action = "com.briledor.android.email.START_MAIN",
                packageName = "com.briledor.android.email",
                selected = packageName == "com.briledor.android.email"
            ),
            DockAction(
                label = context.string(DockStrings.dock_tablet_action_internet),
                icon = DockIcons.dock_tablet_ic_internet_48dp,
                action = "com.briledor.android.browser.START_MAIN",
                packageName = "com.briledor.android.browser",
                selected = packageName == "com.briledor.android.browser"
            ),
            DockAction(
                label = context.string(DockStrings.dock_tablet_action_contacts),
                icon = DockIcons.dock_tablet_ic_contacts_48dp,
                action = "com.briledor.android.contacts.MAIN",
                packageName = "com.briledor.android.contacts",
                selected = packageName == "com.briledor.android.contacts"
            ),
            DockAction(
                label = context.string(DockStrings.dock_tablet_action_photos),
                icon = DockIcons.dock_tablet_ic_camera_48dp,
                action = "com.briledor.android.gallery.START_MAIN",
                packageName = "com.briledor.android.gallery",
                selected = packageName == "com.briledor.android.gallery"
            )
        )
        cachedActions = actions
        return actions
    }

    fun getHomeDockActionsAsync(
        context: Context,
        resultListener: (Result<Array<DockAction>>) -> Unit
    ) {
        // A cache hit calls the listener at once on the caller's thread; a miss cancels any
        // earlier load and reports later from the IO coroutine.
        cachedActions?.let {
            resultListener(Result.success(it))
        } ?: run {
            loadJob?.cancel()
            loadJob = CoroutinesUtils.launchIo {
                try {
                    val actions = createDefaultActions(context)
                    // If a newer request cancelled this job, the result is dropped and only the
                    // newer job reports.
                    if (isActive) {
                        resultListener(Result.success(actions))
                    }
                } catch (e: Exception) {
                    // Any exception while building is logged and reported to the listener as a
                    // failure instead of being thrown.
                    LoggingUtils.logError("Gelog", "ActionsManager - getAllActionsAsync: ", e)
                    if (isActive) {
                        resultListener(Result.failure(e))
                    }
                }
            }
        }
    }
}
