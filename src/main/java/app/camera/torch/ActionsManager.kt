/*
 * Supplies the launcher's dock, home and favorite action lists from AppsWorker, and keeps
 * favorites in step with package installs and removals through FavoriteAppsManager. The async
 * getters run on a dedicated one-thread dispatcher and return a Result. Package changes and
 * favorite edits run through launchIo. The registered listeners are the shared state: a package
 * change ends with onActionsChanged for each listener, and a favorite edit calls onActionChanged
 * for each listener on the main thread after the store is updated.
 */
package app.camera.torch

import android.content.Context
import android.content.Intent
import app.launcher.actions.AppsWorker
import app.launcher.apps.Action
import app.launcher.favorites2.FavoriteAppsManager
import app.util.LoggingUtils.bundleToString
import app.util.launch
import app.util.launchIo
import app.util.logDebug
import app.util.logError
import app.util.withContextMain
import kotlinx.coroutines.Job
import kotlinx.coroutines.newSingleThreadContext

object ActionsManager {

    private const val LOG_TAG = "Gelog"

    private var homeJob: Job? = null
    private var dockJob: Job? = null
    /**
     * A dispatcher backed by a single thread named ActionsThread, so work sent to it runs one task
     * at a time.
     */
    private val actionsScope = newSingleThreadContext("ActionsThread")

    private val listeners = mutableListOf<ActionsListener>()

    interface ActionsListener {
        fun onActionsChanged()
        fun onActionChanged(action: Action)
    }

    fun addListener(listener: ActionsListener) {
        // Registering the same listener twice keeps one entry, so it is notified once per change.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: ActionsListener) {
        listeners.remove(listener)
    }

    fun getDockActionsAsync(context: Context, resultListener: (Result<List<Action>>) -> Unit) {
        // Each call replaces the stored job reference. An exception from getDockActions is caught
        // and passed to resultListener as a failure. So is one thrown by resultListener during the
        // success call.
        dockJob = launch(actionsScope) {
            try {
                resultListener(Result.success(getDockActions(context)))
            } catch (e: Exception) {
                resultListener(Result.failure(e))
            }
        }
    }

    fun getDockActions(context: Context): List<Action> {
        return AppsWorker.getCoreActionsFor(context)
    }

    fun getHomeActionsAsync(context: Context, resultListener: (Result<List<Action>>) -> Unit) {
        homeJob = launch(actionsScope) {
            try {
                resultListener(Result.success(getHomeActions(context)))
            } catch (e: Exception) {
                logError(LOG_TAG, "ActionsManager - getHomeActionsAsync: ", e)
                resultListener(Result.failure(e))
            }
        }
    }

    fun getHomeActions(context: Context): List<Action> {
        return AppsWorker.getMergedActions(context)
    }

    fun getFavoriteActions(context: Context): List<Action> {
        return AppsWorker.getFilteredActions(context)
    }

    fun handleAppChanged(context: Context, intent: Intent? = null) = launchIo {
        // In package broadcasts the data URI carries the package name as its scheme-specific part.
        // With no intent this is null and only the listener step below runs, which is how
        // refreshActions works.
        val packageName: String? = intent?.data?.schemeSpecificPart
        if (intent?.extras != null) {
            logDebug(LOG_TAG, "ActionsManager - handleAppChanged: ${bundleToString(intent.extras)}")
        }
        if (intent != null && packageName != null) {
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    // EXTRA_REPLACING is true when an installed package is updated, so updates add
                    // no favorites. For example, a first install of a package with two actions
                    // adds both as favorites.
                    val replacing = intent.extras!!.getBoolean(Intent.EXTRA_REPLACING, false)
                    // Freshly installed packages become favorites, except the bundled core apps
                    if (!(replacing) &&
                        packageName != "com.example.android.dialer" &&
                        packageName != "com.example.android.browser" &&
                        packageName != "com.example.android.gallery" &&
                        packageName != "com.example.android.email" &&
                        packageName != "com.example.android.contacts") {
                        val packageActions: List<Action> = AppsWorker.getActionsForPackage(context, packageName)
                        packageActions.forEach { packageAction ->
                            FavoriteAppsManager.addFavorite(context, packageAction)
                        }
                    }
                }

                Intent.ACTION_PACKAGE_CHANGED -> {
                    // Nothing to update, listeners are notified below
                }

                // Only a full removal drops the package's favorites. Any other action misses every
                // branch and only notifies listeners.
                Intent.ACTION_PACKAGE_FULLY_REMOVED -> {
                    FavoriteAppsManager.removeFavoritesByPackage(context, packageName)
                }
            }
        }
        // Runs for every call, whatever the intent. It walks the live list in the coroutine's own
        // context, without switching to the main thread.
        listeners.forEach { listener ->
            listener.onActionsChanged()
        }
    }

    /**
     * Tells the listeners that the actions changed, as after a package change.
     */
    fun refreshActions(context: Context) = handleAppChanged(context)

    fun addFavoriteAction(context: Context, action: Action) = launchIo {
        FavoriteAppsManager.addFavorite(context, action)
        // Runs after the favorite is saved. Each listener is then called on the main thread, one
        // after another; a copy is walked, as the main thread adds and removes listeners meanwhile.
        listeners.toList().forEach { listener ->
            withContextMain {
                listener.onActionChanged(action)
            }
        }
    }

    fun removeFavoriteAction(context: Context, action: Action) = launchIo {
        // Listeners hear of the change only after removeFavorite returns, one at a time on the
        // main thread over a copy of the list, as in addFavoriteAction.
        FavoriteAppsManager.removeFavorite(context, action)
        listeners.toList().forEach { listener ->
            withContextMain {
                listener.onActionChanged(action)
            }
        }
    }
}
