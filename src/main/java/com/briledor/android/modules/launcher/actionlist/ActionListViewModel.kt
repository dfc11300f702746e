/*
 * Loads every action on an IO coroutine, keeps those whose label contains the search filter, and
 * publishes the result. It publishes either the list with the content state, or error data with
 * the error state when nothing matches. On resume it reloads and registers with ActionsManager,
 * and on pause it unregisters. While registered, a change to all actions triggers a reload, and a
 * change to one action is posted as an UpdateAction event. Each load cancels the one before it, so
 * only the latest filter's result is shown.
 */
package com.briledor.android.modules.launcher.actionlist

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.util.CoroutinesUtils
import app.util.ErrorData
import app.analytics.Analytics
import app.util.updateLiveData
import com.briledor.android.launcher.R
import app.launcher.apps.Action
import app.camera.torch.ActionsManager
import app.launcher.actions.AppsWorker
import com.briledor.android.library.utils.BaseAndroidViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

class ActionListViewModel(application: Application) : BaseAndroidViewModel(application),
    ActionsManager.ActionsListener {

    val apps = MutableLiveData<List<Action>>()
    val events = MutableLiveData<UiEvent>()
    val progress = MutableLiveData<Int>()
    val errors = MutableLiveData<ErrorData>()

    private var listener: Action.Launcher? = null
    private var loadJob: Job? = null
    var filter: String = ""
        set(value) {
            // The value is stored before the reload, so the new coroutine reads the new filter.
            field = value
            loadApps()
        }

    /** private **/

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun loadApps() {
        // Cancelling first stops a slower, older load from publishing over a newer filter's
        // result.
        loadJob?.cancel()
        loadJob = CoroutinesUtils.launchIo {
            progress.updateLiveData(RECYCLER_VIEW_PROGRESS)
            val apps = AppsWorker.getAllActions(requireApplication()).filter {
                // An empty filter keeps everything. Otherwise the match ignores case, so a filter
                // of "CAM" keeps an action labelled "Camera".
                filter.isEmpty() || it.getLowerCaseLabel(requireApplication()).contains(filter, true)
            }

            // A load cancelled during the fetch publishes nothing. By then it may already have
            // posted the progress state.
            if (isActive) {
                // An empty result shows the error state, and the apps LiveData keeps its previous
                // list.
                if (apps.isEmpty()) {
                    errors.updateLiveData(
                        ErrorData(
                            1,
                            textId = R.string.launcher_no_apps_found_message,
                            isButtonVisible = false
                        )
                    )
                    progress.updateLiveData(RECYCLER_VIEW_ERROR)
                } else {
                    // The list is posted before the content state, so the content views appear
                    // with the new items.
                    this@ActionListViewModel.apps.updateLiveData(apps.toList())
                    progress.updateLiveData(RECYCLER_VIEW_CONTENT)
                    // The count is logged only for unfiltered loads, so it reflects the total
                    // number of actions.
                    if (filter.isEmpty()) {
                        Analytics.logEvent(requireApplication(), "num_all_apps", apps.size.toString())
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun register() {
        ActionsManager.addListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun unregister() {
        ActionsManager.removeListener(this)
    }

    /** public **/

    fun setListener(listener: Action.Launcher?) {
        this.listener = listener
    }

    fun notifyActionClicked(action: Action) {
        listener?.launch(action)
    }

    fun toggleFavorite(action: Action) {
        // The action's current favourite flag decides whether to add or remove it.
        if (action.isFavorite) {
            ActionsManager.removeFavoriteAction(requireApplication(), action)
        } else {
            ActionsManager.addFavoriteAction(requireApplication(), action)
        }
    }

    /** ActionsListener **/

    override fun onActionsChanged() {
        loadApps()
    }

    override fun onActionChanged(action: Action) {
        // Only the single changed action is reported, so the fragment can update one row.
        events.updateLiveData(UiEvent.UpdateAction(action))
    }

    /** Types **/

    sealed class UiEvent {
        data class UpdateAction(val action: Action) : UiEvent()
    }

    companion object {
        // States shown by the fragment's progress, error and content views
        const val RECYCLER_VIEW_PROGRESS = 22
        const val RECYCLER_VIEW_ERROR = 23
        const val RECYCLER_VIEW_CONTENT = 24
    }
}
