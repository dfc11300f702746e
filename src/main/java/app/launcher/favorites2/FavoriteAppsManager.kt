/*
 * Keeps the launcher's favorite entries in the in-memory favorites list and mirrors that list to
 * private SharedPreferences as a set of Gson JSON strings, each carrying its own position.
 * createFavoriteApp turns an action into a FavoriteApp key, and the key is matched against the
 * list by an equality that ignores position. Add, insert, remove and replace edit the list,
 * renumber positions where needed and save synchronously. restoreFavoriteApps reloads the list and
 * sorts it by position, because the stored set keeps no order. On a first run with nothing stored,
 * it migrates entries from OldFavoriteAppStore or seeds defaults, then sets a flag so later loads
 * skip that step.
 */
package app.launcher.favorites2

import android.content.Context
import android.content.SharedPreferences
import app.launcher.actions.AppsWorker
import app.launcher.apps.Action
import app.launcher.apps.LauncherEntry
import app.camera.torch.ActionsManager
import app.util.LoggingUtils
import app.analytics.AnalyticsHelper
import com.google.gson.Gson
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object FavoriteAppsManager {
    /**
     * Shared mutable list; the mutators below keep each entry's position equal to its index, and
     * getFavoriteActions reloads the list whenever it is empty.
     */
    val favorites = ArrayList<FavoriteApp>()
    private val dbDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Builds a lookup key by copying only the fields that identify the given subtype, so a Folder
     * key holds just the type and position. The default position of -1 does not affect matching,
     * because equals ignores position.
     */
    fun createFavoriteApp(position: Int = -1, action: Action) : FavoriteApp {
        return FavoriteApp(position, action.type).also { app ->
            when (action) {
                is Action.AndroidApp -> {
                    app.activityName = action.activityName
                    app.packageName = action.packageName
                }

                is Action.AndroidShortcut -> {
                    app.action = action.action
                    app.category = action.category
                }

                is Action.ManualShortcut -> {
                    app.manualShortcutType = action.manualShortcutType
                }

                is Action.BriledorShortcut -> {
                    app.action = action.action
                }

                is Action.Folder -> Unit
            }
        }
    }

    fun markFavorite(context: Context, action: Action) {
        val isFavorite = isFavorite(context, action)
        if (isFavorite) action.isFavorite = true
    }

    fun markAllFavorites(context: Context, actions: List<Action>) {
        actions.forEach {
            markFavorite(context, it)
        }
    }

    fun isFavorite(context: Context, action: Action): Boolean {
        favorites.forEach {
            // The comparison uses FavoriteApp.equals, so the stored position does not matter. The
            // search walks the whole list when no entry matches.
            if (createFavoriteApp(action = action) == it) return true
        }
        return false
    }

    fun getEditor(context: Context): SharedPreferences.Editor {
        return getPreferences(context).edit()
    }

    fun getFavoriteActions(context: Context, actions: List<Action>): List<Action> {
        // An empty list may only mean nothing has been read yet, so the stored favorites are
        // loaded first.
        if (favorites.isEmpty()) {
            restoreFavoriteApps(context)
        }
        return actions.map { action ->
            Pair(createFavoriteApp(action = action), action)
        }.mapNotNull { pair ->
            val app = pair.first
            // The action is paired with the stored entry rather than the fresh key, since only the
            // stored entry carries the real position.
            favorites.firstOrNull { it == app }?.run { Pair(this, pair.second) }
        }.run {
            // Suppose actions are [A, B, C], A is stored at position 2, B is not a favorite and C
            // is at 0. The kept pairs are then (A, 2) and (C, 0), and the method returns [C, A].
            if (this.size > 1) {
                sortedWith(PairPositionComparator())
            } else this
        }.map { pair ->
            pair.second
        }
    }

    fun getFavoriteCount(): Int = favorites.size

    fun load(context: Context) {
        restoreFavoriteApps(context)
    }

    fun addFavorite(
        context: Context,
        action: Action,
    ): Boolean {
        if (isFavorite(context, action)) {
            return false
        }

        // The new entry's position equals the current size, so add(index, ...) appends it at the
        // end and its position stays equal to its index.
        val favoriteApp = createFavoriteApp(getFavoriteCount(), action)
        favorites.add(favoriteApp.position, favoriteApp)
        saveFavorites(context)
        markFavorite(context, action)
        action.isFavorite = true
        return true
    }

    fun insertFavorite(context: Context, position: Int, favorite: FavoriteApp) {
        // The position must lie between 0 and size, or ArrayList throws. Later entries shift, but
        // their stored positions are not renumbered here.
        favorites.add(position, favorite)
        saveFavorites(context)
    }

    fun removeFavorite(
        context: Context,
        action: Action
    ): Boolean {
        val favoriteApp = createFavoriteApp(action = action)
        // The copy holds the same FavoriteApp objects, so renumbering them also updates the
        // entries that are put back into favorites.
        val newFavorites = favorites.toMutableList()
        if (newFavorites.contains(favoriteApp)) {
            newFavorites.remove(favoriteApp)
            // update all position
            newFavorites.forEachIndexed { index, favoriteApp -> favoriteApp.position = index }
            // For example, positions 0, 1, 2 with the middle entry removed become 0, 1. This keeps
            // positions gapless for later appends that use the size.
            favorites.clear()
            favorites.addAll(newFavorites)
        } else return false
        // Reached only after a removal; an action that is not a favorite leaves the list and
        // preferences untouched.
        saveFavorites(context)
        action.isFavorite = false
        return true
    }

    fun removeFavoritesByPackage(
        context: Context,
        packageName: String
    ): Boolean {
        var removed = false
        val newFavorites = favorites.toMutableList()
        var favoriteApp = newFavorites.firstOrNull { it.packageName == packageName }
        // Each pass removes one entry with this package, renumbers and saves, and the loop repeats
        // until none remain. Entries with a null package never match.
        while (favoriteApp != null) {
            removed = true
            newFavorites.remove(favoriteApp)
            // update all position
            newFavorites.forEachIndexed { index, item -> item.position = index }
            favorites.clear()
            favorites.addAll(newFavorites)
            saveFavorites(context)
            favoriteApp = newFavorites.firstOrNull { it.packageName == packageName }
        }

        // The refresh runs even when nothing was removed.
        ActionsManager.refreshActions(context)
        return removed
    }

    /**
     * The cleared list is saved, then each action is appended and saved in turn, then reloaded
     * from preferences so the list matches what was stored.
     */
    fun replaceFavorites(context: Context, actions: List<Action>) {
        favorites.clear()
        saveFavorites(context)
        actions.forEach {
            val favoriteApp = createFavoriteApp(getFavoriteCount(), it)
            insertFavorite(context, favoriteApp.position, favoriteApp)
        }
        restoreFavoriteApps(context)
    }

    /**
     * Any exception, such as a malformed JSON entry or an unknown old type name in valueOf, is
     * logged and reported. Loading stops at that point, and the list keeps whatever it held then.
     */
    fun restoreFavoriteApps(context: Context) = try {
            val prefs = getPreferences(context)
            val firstInit = prefs.getBoolean("firstlyInitialized", false)
            val diskFavorites = ArrayList<FavoriteApp>()
            // Entries that Gson parses to null are skipped below.
            prefs.getStringSet("favoriteApps", HashSet<String>())!!.map {
                Gson().fromJson(it, FavoriteApp::class.java)
            }.let { disks ->
                disks.forEach { disk ->
                    disk?.let { diskFavorites.add(it) }
                }
            }

            // Migration runs only when the flag is unset and nothing is stored. A stored list
            // without the flag is loaded normally and leaves the flag unset.
            if (!firstInit && diskFavorites.isEmpty()) {
                // get old favorite apps
                val oldFavorites = OldFavoriteAppStore(context).oldFavoriteApps

                // convert
                if (oldFavorites.isEmpty()) {
                    // With no old entries, the list is seeded with the extra actions; addFavorite
                    // skips duplicates and saves after each addition.
                    val extraActions = AppsWorker.getExtraActionsFor(context)
                    extraActions.forEach {
                        addFavorite(context, it)
                    }

                } else {
                    val defaultApps = AppsWorker.queryLauncherActions(context)
                    val actions = AppsWorker.getExtraActionsFor(context)
                    oldFavorites.forEach { oldFavorite ->
                        var newFavorite = when (LauncherEntry.LauncherAppType.valueOf(oldFavorite.type)) {
                            // Old built-in types are matched to an equivalent extra action by
                            // intent action, manual shortcut kind or package. Other types give
                            // null.
                            LauncherEntry.LauncherAppType.CLOCK -> actions.firstOrNull { action -> action.type == Action.ActionType.ANDROID_SHORTCUT && (action as Action.AndroidShortcut).action == "android.intent.action.SHOW_ALARMS" }
                            LauncherEntry.LauncherAppType.TORCH -> actions.firstOrNull { action -> action is Action.ManualShortcut && action.manualShortcutType == Action.ManualShortcut.ManualShortcutType.TORCH }
                            LauncherEntry.LauncherAppType.YOUTUBE -> actions.firstOrNull { action -> action is Action.AndroidApp && action.packageName == "com.google.android.youtube" }
                            LauncherEntry.LauncherAppType.HELP -> actions.firstOrNull { action -> action is Action.BriledorShortcut && action.action == "com.briledor.android.launcher.START_USER_MANUAL" }
                            else -> null
                        }?.let { action ->
                            createFavoriteApp(getFavoriteCount(), action)
                        }

                        // As a fallback, an old entry with a package becomes a plain app favorite,
                        // taking its activity name from the launcher query when a match exists.
                        // Entries without a package are dropped.
                        if (newFavorite == null) {
                            newFavorite = oldFavorite.packageName?.let { packageName ->
                                FavoriteApp(
                                    position = getFavoriteCount(),
                                    type = Action.ActionType.ANDROID_APP,
                                    packageName = packageName,
                                    activityName = defaultApps.firstOrNull { app -> app.packageName == packageName }?.activityName,

                                )
                            }
                        }

                        // The position is the current size, so each migrated entry is appended in
                        // the old order and saved.
                        newFavorite?.let { insertFavorite(context, it.position, it) }
                    }
                }

                // update preference
                getEditor(context).run {
                    // Committed synchronously, so the next load sees the flag and skips migration.
                    putBoolean("firstlyInitialized", true)
                    commit()
                }

            } else {
                favorites.run {
                    if (diskFavorites.size > 1) {
                        // Sorting restores the saved order, which the string set does not keep.
                        diskFavorites.sortedWith(PositionComparator())
                    } else diskFavorites
                }.let { sortedList ->
                    favorites.clear()
                    // Replaces the in-memory list entirely, so an empty stored set clears it.
                    favorites.addAll(sortedList)
                }
            }
        } catch (e: Exception) {
            LoggingUtils.logError("Gelog", "FavoriteAppsDbHelper2 - restoreFavoriteApps: ", e)
            AnalyticsHelper.logThrowable(e)
        }

    /**
     * The same private preferences file serves every read and write in this object.
     */
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "com.briledor.android.launcher.preferences.favoriteapps2",
            Context.MODE_PRIVATE
        )
    }

    fun saveFavorites(context: Context) {
        val editor = getEditor(context)
        val list = ArrayList<String>()
        // Each entry is serialized with its position field, which restores the order on load.
        favorites.forEach { list.add(Gson().toJson(it)) }
        editor.putStringSet("favoriteApps", list.toSet())
        // commit writes synchronously, so the caller waits for the disk write.
        editor.commit()
    }

    data class FavoriteApp(
        var position: Int,
        val type: Action.ActionType,
        var packageName: String? = null,
        var activityName: String? = null,
        var action: String? = null,
        var category: String? = null,
        var manualShortcutType: Action.ManualShortcut.ManualShortcutType? = null
    ) {
        /**
         * Equality ignores position, so a key from createFavoriteApp with position -1 matches the
         * stored entry wherever it sits.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is FavoriteApp) {
                type == other.type &&
                        packageName == other.packageName &&
                        activityName == other.activityName &&
                        action == other.action &&
                        category == other.category &&
                        manualShortcutType == other.manualShortcutType
            } else false
        }
    }

    private class PositionComparator : Comparator<FavoriteApp> {
        /**
         * Sorts in ascending order of position; compareValues places nulls first.
         */
        override fun compare(o1: FavoriteApp?, o2: FavoriteApp?) =
            compareValues(o1?.position, o2?.position)
    }

    private class PairPositionComparator : Comparator<Pair<FavoriteApp, Action>> {
        /**
         * Orders pairs by the stored entry's position, ascending.
         */
        override fun compare(o1: Pair<FavoriteApp, Action>?, o2: Pair<FavoriteApp, Action>?) =
            compareValues(o1?.first?.position, o2?.first?.position)
    }
}
