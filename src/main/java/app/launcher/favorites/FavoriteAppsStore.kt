/*
 * Keeps the launcher's favorite apps as an in-memory list that mirrors private shared preferences,
 * where each favorite is stored as one JSON string in a string set. init must run first. It calls
 * load, which parses the stored strings and sorts them by position. On a first run with nothing
 * stored, load migrates old favorites or seeds three defaults. toFavoriteApp reduces a launcher
 * entry to a FavoriteApp key, and both addFavorite and isFavorite use it, so a stored favorite
 * matches an entry by action, package, activity and type. Every change rewrites the whole set
 * synchronously through save.
 */
package app.launcher.favorites

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.launcher.apps.LauncherEntry
import app.launcher.apps.LauncherEntry.AppState
import app.launcher.apps.LauncherEntry.LauncherAppType
import app.launcher.favorites2.OldFavoriteAppStore
import app.util.ApplicationLauncher
import com.google.gson.Gson
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object FavoriteAppsStore {
    /**
     * Kept sorted by position; addFavorite and importOldFavorite append with a position equal to
     * the current size.
     */
    private val favoriteApps = mutableListOf<FavoriteApp>()

    init {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     *  Marks the entry as an optional favorite when it is already stored as a favorite.
     */
    fun addPredefinedApp(context: Context, predefinedAndroidApp: LauncherEntry) {
        // Only the in-memory list is checked, so the state is set only once init has loaded it.
        if (isFavorite(context, predefinedAndroidApp)) {
            predefinedAndroidApp.state = AppState.OPTIONAL_FAVORITE
        }
    }

    fun isFavorite(
        context: Context,
        predefinedAndroidApp: LauncherEntry
    ): Boolean {
        // A linear scan in which equality ignores position, so a favorite matches in any slot. For
        // non-Android types only the type is compared, e.g. any CLOCK entry matches a stored CLOCK
        // favorite.
        for (favorite in favoriteApps) {
            if (toFavoriteApp(predefinedAndroidApp = predefinedAndroidApp) == favorite) {
                return true
            }
        }
        return false
    }

    private fun getEditor(context: Context) = getPreferences(context).edit()


    /**
     * Gson serializes this class by its property names, so renaming a property would leave already
     * saved favorites without a value for that field.
     */
    private data class FavoriteApp(
        var position: Int,
        var action: String? = null,
        var packageName: String? = null,
        var activityName: String? = null,
        var type: LauncherAppType? = null
    ) {
        // Position is not part of the identity of a favorite
        override fun equals(other: Any?): Boolean {
            return ((other is FavoriteApp && action == other.action) &&
                    (packageName == other.packageName) &&
                    (activityName == other.activityName) &&
                    (type == other.type))
        }

        override fun hashCode(): Int {
            var result = position
            result = 31 * result + (action?.hashCode() ?: 0)
            result = 31 * result + (packageName?.hashCode() ?: 0)
            result = 31 * result + (activityName?.hashCode() ?: 0)
            result = 31 * result + (type?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Restores display order after load, since the string set keeps no order.
     */
    private class FavoriteAppComparator : Comparator<FavoriteApp> {
        override fun compare(o1: FavoriteApp, o2: FavoriteApp) = o1.position.compareTo(o2.position)
    }

    // region Oldies

    private fun getActivityClassName(context: Context, packageName: String) =
        ApplicationLauncher.getLaunchIntent(context, packageName)?.component?.className ?: ""

    fun getFavoriteCount(): Int {
        return favoriteApps.size
    }

    fun init(context: Context) {
        this.load(context)
    }

    /**
     * Position defaults to -1 for lookups, where it plays no part in equality.
     */
    private fun toFavoriteApp(
        position: Int = -1,
        predefinedAndroidApp: LauncherEntry
    ): FavoriteApp {
        // Built-in types such as clock or torch are identified by their type alone, with no
        // action, package or activity.
        if (predefinedAndroidApp.app != LauncherAppType.ANDROID_APP) {
            return FavoriteApp(
                position,
                packageName = null,
                activityName = null,
                type = predefinedAndroidApp.app
            )
        }
        with(predefinedAndroidApp.intent) {
            if (this != null) {
                // The intent's action must be non-null here, or the !! throws. The package comes
                // from the explicit component, or else from the intent's package.
                return FavoriteApp(
                    position,
                    action = action!!,
                    packageName = component?.packageName
                        ?: `package`,
                    activityName = component?.className,
                    type = predefinedAndroidApp.app
                )
            } else if (predefinedAndroidApp.firstApp != null) {
                // With no intent, the entry's first app supplies the package and activity, and the
                // action is taken as ACTION_MAIN.
                with(predefinedAndroidApp.firstApp) {
                    return FavoriteApp(
                        position,
                        action = Intent.ACTION_MAIN,
                        packageName = packageName,
                        activityName = activityName,
                        type = predefinedAndroidApp.app
                    )
                }
            } else {
                // Last resort: only the entry's package name identifies the app.
                return FavoriteApp(
                    position,
                    action = Intent.ACTION_MAIN,
                    packageName = predefinedAndroidApp.packageName,
                    activityName = null,
                    type = predefinedAndroidApp.app
                )
            }
        }
    }

    fun addFavorite(
        context: Context,
        predefinedAndroidApp: LauncherEntry,
    ) {
        // The current count is both the new position and the insertion index, so the favorite is
        // appended; e.g. with 2 favorites it gets position 2.
        val favoriteApp = toFavoriteApp(getFavoriteCount(), predefinedAndroidApp)
        favoriteApps.add(favoriteApp.position, favoriteApp)
        save(context)
        // Now that the entry is in the list, this marks it OPTIONAL_FAVORITE.
        this.addPredefinedApp(context, predefinedAndroidApp)
    }

    private fun importOldFavorite(context: Context, oldFavorite: OldFavoriteAppStore.OldFavoriteApp) {
        // valueOf throws IllegalArgumentException when the old type name has no matching
        // LauncherAppType.
        val favoriteApp = FavoriteApp(
            position = getFavoriteCount(),
            packageName = oldFavorite.packageName,
            type = LauncherAppType.valueOf(oldFavorite.type)
        )
        // YouTube favorites are stored without a package name
        if (favoriteApp.type == LauncherAppType.YOUTUBE) {
            favoriteApp.packageName = null
        }

        if (favoriteApp.type == LauncherAppType.ANDROID_APP && favoriteApp.packageName != null) {
            favoriteApp.action = Intent.ACTION_MAIN
            // The activity comes from the package's launch intent; an empty string is stored when
            // the package has none.
            favoriteApp.activityName = getActivityClassName(context, favoriteApp.packageName!!)
        }
        favoriteApps.add(favoriteApp.position, favoriteApp)
        save(context)
    }

    private fun load(context: Context) {
        val preferences = getPreferences(context)
        val firstlyInitialized = preferences.getBoolean("firstlyInitialized", false)
        val loadedFavorites = mutableListOf<FavoriteApp>()
        // A missing key yields an empty set.
        val favorites = preferences.getStringSet(FAVORITE_APP_KEY, mutableSetOf<String>())

        val gson = Gson()
        favorites?.forEach {
            // Each string is parsed on its own, and a null result is skipped.
            gson.fromJson(it, FavoriteApp::class.java)?.let { favoriteApp ->
                loadedFavorites.add(favoriteApp)
            }
        }
        // Migration runs only when the flag is unset and nothing is stored. If favorites exist
        // without the flag, they are used as they are and the flag stays unset.
        if (!firstlyInitialized && loadedFavorites.isEmpty()) {
            // IF IT IS THE FISRT INIT, LOAD OLD FAVORITES (and add migration step)
            // The store is empty: so is the list, before the favorites are added and saved
            favoriteApps.clear()
            // Each add or import below saves on its own, so the store already holds the new
            // favorites before the flag is written.
            val oldFavorites = OldFavoriteAppStore(context).loadAll()
            if (oldFavorites.isEmpty()) {
                // The defaults get positions 0, 1 and 2 in this order.
                addFavorite(context, LauncherEntry.createEntry(context, LauncherAppType.CLOCK))
                addFavorite(context, LauncherEntry.createEntry(context, LauncherAppType.TORCH))
                addFavorite(context, LauncherEntry.createEntry(context, LauncherAppType.YOUTUBE))
            } else {
                for (oldFav in oldFavorites) {
                    importOldFavorite(context, oldFav)
                }
            }
            // commit writes synchronously, so the flag is on disk before load returns.
            val editor = getEditor(context)
            editor.putBoolean("firstlyInitialized", true)
            editor.commit()
            // The favorites just added and saved stay in the list set below
            loadedFavorites.addAll(favoriteApps)

        }
        if (loadedFavorites.size > 1) {
            loadedFavorites.sortWith(FavoriteAppComparator())
        }
        // The list is replaced as a whole; after a migration it gets the same favorites back, now
        // sorted by position.
        favoriteApps.clear()
        favoriteApps.addAll(loadedFavorites)
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "com.briledor.android.launcher.preferences.favoriteapps",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Serializes the whole list, positions included, and replaces the stored set.
     */
    private fun save(context: Context) {
        val editor = getEditor(context)
        val stringSet = mutableListOf<String>()
        val gson = Gson()
        favoriteApps.forEach {
            stringSet.add(gson.toJson(it))
        }
        // Two favorites with identical JSON would collapse into one entry of the set.
        editor.putStringSet(FAVORITE_APP_KEY, stringSet.toSet())
        editor.commit()
    }

    private const val FAVORITE_APP_KEY = "favoriteApps"
    //endregion
}
