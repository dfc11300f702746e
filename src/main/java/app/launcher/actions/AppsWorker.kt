/*
 * Builds the launcher's action lists by combining entries from a device-type ActionSource with the
 * activities that the PackageManager reports as launchable. The companion picks a tablet or phone
 * source from a boolean resource. getSourceActions, getMergedActions, getAllActions and
 * queryLauncherActions each pass their result through assignUniqueIds, so no two entries in one
 * list share an item id. getAllActions is the main path: it queries launcher activities, drops
 * those whose package a source entry already covers, removes a fixed set of packages, sorts by
 * label, fixes ids and marks favorites. getFilteredActions, getMergedActions and
 * getActionsForPackage rebuild that full list, query included, on every call.
 */
package app.launcher.actions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.launcher.apps.Action
import app.launcher.apps.ActionLabelComparator
import app.launcher.favorites2.FavoriteAppsManager
import app.launcher.notifications.manager.NotificationManager2
import app.res.ids.ResourceIds
import app.util.AndroidUtils
import app.util.LoggingUtils

/**
 * retrive the list of applications to show
 */

class AppsWorker {
    /**
     * Contract for a device-type source. App and extra actions are joined in getSourceActions.
     * Core actions are returned on their own through getCoreActionsFor and are never merged into
     * the other lists here.
     */
    interface ActionSource {
        fun getAppActions(context: Context): List<Action>
        fun getExtraActions(context: Context): List<Action>
        fun getCoreActions(context: Context): List<Action>
    }

    companion object {

        private var tmpUniqueId = AndroidUtils.getRandomLong()
        /**
         * Each source is created once, on first use, and the default lazy mode guards that first
         * creation across threads.
         */
        private val tabletSource = lazy { TabletActionSource() }
        private val phoneSource = lazy { PhoneActionSource() }

        private val phoneSourceInstance: PhoneActionSource
            get() = phoneSource.value

        private val tabletSourceInstance: TabletActionSource
            get() = tabletSource.value

        /**
         * The choice is made on each call from the isTablet boolean resource, so a context with
         * another configuration can get the other source; once built, both instances are kept.
         */
        private fun getActionSource(context: Context): ActionSource {
            return if (context.resources.getBoolean(ResourceIds.isTablet)) {
                tabletSourceInstance
            } else {
                phoneSourceInstance
            }
        }

        fun getCoreActionsFor(context: Context): List<Action> {
            return getActionSource(context).getCoreActions(context)
        }

        fun getExtraActionsFor(context: Context): List<Action> {
            return getActionSource(context).getExtraActions(context)
        }

        /**
         * Fixed app entries come first, then extras. Ids are made unique across the combined list
         * because the two lists are built separately.
         */
        fun getSourceActions(context: Context): List<Action> {
            val actions: MutableList<Action> = mutableListOf()
            val appActions = getActionSource(context).getAppActions(context)
            val extraActions = getActionSource(context).getExtraActions(context)

            actions.addAll(appActions)
            actions.addAll(extraActions)

            assignUniqueIds(actions)
            return actions
        }

        /**
         * The result is the source's fixed entries followed by any filtered entries not equal to
         * one of them. The filtered list comes from getFilteredActions, which rebuilds the whole
         * getAllActions list.
         */
        fun getMergedActions(context: Context): List<Action> {
            val actions: MutableList<Action> = mutableListOf()
            val appActions = getActionSource(context).getAppActions(context)
            val filteredActions = getFilteredActions(context)

            // keep only filtered actions not already present in appActions
            val additionalApps = ArrayList<Action>()
            if (filteredActions.isNotEmpty()) {
                for (action in filteredActions) {
                    // contains relies on each Action's equals, so a favorite that compares equal
                    // to a fixed entry is dropped here instead of being listed twice.
                    if (!appActions.contains(action)) {
                        additionalApps.add(action)
                    }
                }
            }
            actions.addAll(appActions)
            actions.addAll(additionalApps)

            assignUniqueIds(actions)
            return actions
        }

        /**
         * Fetch applications
         */
        fun getAllActions(context: Context): List<Action> {
            val actions: MutableList<Action> = mutableListOf()

            val launcherActions = queryLauncherActions(context)
                .toMutableList()

            val sourceActions = getSourceActions(context)
                .toMutableList()

            // A launcher activity is removed when its package matches an AndroidApp among the
            // source entries, so one source entry replaces every launcher activity of that
            // package. Source entries of other kinds compare against null and remove no entry that
            // has a package name.
            sourceActions.forEach { sourceAction ->
                launcherActions.removeAll {
                    it.packageName == (sourceAction as? Action.AndroidApp)?.packageName
                }
            }

            actions.addAll(launcherActions)
            actions.addAll(sourceActions)

            // The excluded packages are dropped whether they came from the query or from the
            // source lists. Only AndroidApp entries carry a package name, so entries of other
            // kinds always stay.
            actions.removeAll {
                val app = (it as? Action.AndroidApp)
                val packageName = app?.packageName

                packageName != null && (packageName == "com.briledor.android.browser"
                        || packageName == "com.briledor.android.contacts"
                        || packageName == "com.briledor.android.email"
                        || packageName == "com.briledor.android.gallery"
                        || packageName == "com.briledor.android.launcher"
                        || packageName == "com.briledor.android.tablet.launcher")
            }

            // Sorting comes after all removals and sets the final order, replacing the order the
            // source listed.
            actions.sortWith(ActionLabelComparator(context))

            assignUniqueIds(actions)

            // Favorite flags are applied last, to the sorted list with its final ids.
            FavoriteAppsManager.markAllFavorites(context, actions)

            return actions
        }

        /**
         * Fetch apps that we want to show
         */
        fun getFilteredActions(context: Context): List<Action> {
            // Which entries count is decided by FavoriteAppsManager from the complete, sorted list
            // built by getAllActions.
            return FavoriteAppsManager.getFavoriteActions(context, getAllActions(context))
        }

        /**
         * Query for installed (android) apps
         */
        fun queryLauncherActions(context: Context, sort: Boolean = false): List<Action.AndroidApp> {
            val startTime = System.currentTimeMillis()
            val packageManager = context.packageManager

            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }

            LoggingUtils.logDebug("Gelog", "AppsWorker - getAppActions: exc START QUERY")
            // MAIN with the LAUNCHER category matches activities meant to be started from a
            // launcher. MATCH_ALL asks the platform to skip any filtering it would otherwise apply
            // to the results.
            val activities = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_ALL
            )

            val apps = activities
                .mapTo(ArrayList()) { resolveInfo ->

                    val activityInfo = resolveInfo.activityInfo
                    val packageName = activityInfo.packageName
                    val className = activityInfo.name
                    val labelText = activityInfo.loadLabel(packageManager) ?: ""

                    // Each resolved activity becomes its own entry, so a package with two launcher
                    // activities yields two entries with the same package name.
                    val app = Action.AndroidApp(
                        packageName,
                        className,
                        activityInfo,
                        labelText
                    )
                    // The notification flag, as the core actions of the action source set it
                    app.hasNotification = NotificationManager2.hasNotificationFrom(packageName)

                    app
                }

            // Sorting is opt-in and uses the lowercased label, so "apple" and "Banana" come out as
            // apple, then Banana. getAllActions leaves it off because it sorts with
            // ActionLabelComparator afterwards.
            if (sort && apps.size > 1) {
                apps.sortBy { it.getLabelText(context).lowercase() }
            }

            // Ids are unique within this list only; getAllActions repeats this step after merging.
            assignUniqueIds(apps)
            val endTime = System.currentTimeMillis()
            LoggingUtils.logDebug("Gelog", "AppsWorker - getAppActions: exc FINISH QUERY duration=${endTime - startTime}")
            return apps
        }

        /**
         * Returns the entry for one fixed package, or null when that package has no launcher
         * activity the query can see. If it has several, only the first match is used.
         */
        fun getStoreAction(context: Context): Action.AndroidApp? {
            val packageManager = context.packageManager
            val packageName = "com.android.vending"

            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                setPackage(packageName)
            }
            val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)

            return activities.firstOrNull()?.let { resolveInfo ->
                val activityInfo = resolveInfo.activityInfo
                val packageName = activityInfo.packageName
                val className = activityInfo.name
                val labelText = activityInfo.loadLabel(packageManager) ?: ""
                Action.AndroidApp(packageName, className, activityInfo, labelText)
            }
        }

        /**
         * Ensure no apps have the same id
         */
        fun assignUniqueIds(actions: List<Action>) {
            // For each action, the loop looks for a different element with the same id. When it
            // finds one, it draws random longs until a value matches no id in the list, then gives
            // that value to the current action. Example: with ids 5, 5, 7, the first entry finds
            // the second and takes a fresh value r; the second then finds no clash and keeps 5. In
            // any group of equal ids, all but the last entry change. The check uses != on
            // elements, so it depends on each Action's equals. Each scan covers the whole list, so
            // the cost grows with the square of its size.
            for (actionThis in actions) {
                val actionThat = actions.firstOrNull {
                    (actionThis.getItemId() == it.getItemId()) && (actionThis != it)
                }

                if (actionThat != null) {
                    var uniqueId = AndroidUtils.getRandomLong()

                    while (true) {
                        val action = actions.firstOrNull { it.getItemId() == uniqueId }
                        if(action == null) {
                            actionThis.setItemId(uniqueId)
                            break
                        }
                        uniqueId = AndroidUtils.getRandomLong()
                    }
                }
            }
        }

        /**
         * Fetch all actions related to package specified
         */
        fun getActionsForPackage(context: Context, packageName: String): List<Action> {
            // Filters a freshly built getAllActions list. The result is sorted by label, has final
            // ids and favorite flags, and holds only AndroidApp entries whose package equals the
            // argument. An unknown package gives an empty list.
            val actions: MutableList<Action> = mutableListOf()
            val allActions = this.getAllActions(context)

            allActions.forEach { action ->
                if ((action as? Action.AndroidApp)?.packageName == packageName)
                    actions.add(action)
            }
            return actions
        }
    }
}
