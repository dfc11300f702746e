/*
 * Backs the launcher home screen by loading the home and dock action lists from ActionsManager
 * into LiveData and routing each tapped action to a folder, a permission request or
 * ActionStartDispatcher. The view observes actions, dockApps, status and commands. Commands carry
 * one-shot requests such as opening a folder or asking for permissions, and the results of those
 * requests must come back through handlePermissionResult. Lifecycle callbacks listen to
 * NotificationManager2 only between resume and pause, and each notification change reloads the
 * dock. ActionsManager callbacks reload the home list.
 */
package com.briledor.android.launcher.home

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.util.NetworkUtil
import app.util.PermissionUtils
import app.util.updateLiveData
import app.action.dispatch.ActionStartDispatcher
import app.action.dispatch.FlashlightController
import app.launcher.favorites.PreferencesHelper
import app.camera.torch.ActionsManager
import app.launcher.apps.Action
import app.launcher.notifications.manager.NotificationManager2
import app.external.reporting.crash.CrashReporter
import com.briledor.android.library.utils.BaseAndroidViewModel
import com.briledor.android.modules.weather.managers.GpsManager

class HomeFragmentViewModel(application: Application) : BaseAndroidViewModel(application),
    ActionsManager.ActionsListener,
    NotificationManager2.NotificationListener {

    /**
     * A single dispatcher serves every launch, and handleAction resets its context before each
     * use.
     */
    private val actionHandler = ActionStartDispatcher()

    private val actionsLiveData = MutableLiveData<List<Action>>()
    private val dockAppsLiveData = MutableLiveData<List<Action>>()
    private val statusLiveData = MutableLiveData<Int>()
    private val commandLiveData = MutableLiveData<ViewCommand>()
    private var awaitingCameraPermission = false
    /**
     * Holds the weather action that triggered request 983 so it can be launched once the result
     * arrives.
     */
    private var pendingAction: Action? = null
    /**
     * Passed to every launch; stays null until setLastLocation supplies a value.
     */
    private var lastLocation: Pair<String, Location>? = null

    /**
     * One-shot instructions to the view, posted through commandLiveData.
     */
    sealed class ViewCommand {
        data class UpdateItemAt(val position: Int) : ViewCommand()
        data class UpdateItem(val action: Action?) : ViewCommand()
        data class ShowFolder(val folder: Action.Folder) : ViewCommand()
        data class AskPermissions(val permissions: Array<String>, val requestCode: Int) : ViewCommand()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun checkAppUpdates() {
        // Both conditions must hold: the preference says a check is due and a network is up.
        if (PreferencesHelper.getInstance(requireApplication()).isBackgroundUpdateDue &&
            NetworkUtil.isNetworkAvailable(requireApplication())
        ) {
            // The check is marked before the broadcast goes out, so later resumes do not send it
            // again until the preference says it is due.
            PreferencesHelper.getInstance(requireApplication()).markBackgroundUpdatesCheck()
            with(Intent("com.briledor.android.store.CHECK_UPDATES")) {
                // Without this flag, Android does not deliver the broadcast to an app that is in
                // the stopped state.
                addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                setPackage("com.briledor.android.store")
                requireApplication().sendBroadcast(this)
            }
        }
    }

    /**
     * With the ON_PAUSE removal below, the dock only reloads on notification changes while the
     * screen is resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun registerNotificationListener() {
        NotificationManager2.addListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun unregisterNotificationListener() {
        NotificationManager2.removeListener(this)
    }

    val actions: LiveData<List<Action>>
        get() = actionsLiveData

    val dockApps: LiveData<List<Action>>
        get() = dockAppsLiveData

    val status: MutableLiveData<Int>
        get() = statusLiveData

    val commands: MutableLiveData<ViewCommand>
        get() = commandLiveData

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A camera result leads to a torch refresh only while awaitingCameraPermission is set by a
        // torch tap. A weather result launches the held action whatever grantResults says.
        if ((requestCode == 901) &&
            (PermissionUtils.areAllPermissionsGranted(requireApplication(), Manifest.permission.CAMERA)) &&
            awaitingCameraPermission
        ) {
            updateTorchPosition()
        } else if (requestCode == 983) { // permissions related to weather
            pendingAction?.let { actionHandler.launch(it, lastLocation) }
        }
    }

    fun updateTorchPosition() {
        // try to restart toggle thread
        FlashlightController.getInstance().startToggleThread()
        // Stays null until loadActions has delivered a list, and in that case no command is
        // posted.
        val items = actions.value

        val torchIndex = items?.indexOfFirst {
            it is Action.ManualShortcut && it.manualShortcutType == Action.ManualShortcut.ManualShortcutType.TORCH
        }

        if (torchIndex != null) {
            commandLiveData.updateLiveData(ViewCommand.UpdateItemAt(torchIndex))
        }
    }

    fun loadActions() {
        // A failed result leaves the current list as it is, but status 1056 is posted in either
        // case.
        ActionsManager.getHomeActionsAsync(requireApplication()) { actions ->
            actions.getOrNull()?.let { actionsLiveData.updateLiveData(it) }
            // report that loading has finished
            statusLiveData.updateLiveData(1056)
        }
    }

    fun setLastLocation(location: Pair<String, Location>?) {
        lastLocation = location
    }

    /**
     * Folders open without launching anything. For a torch tap with the camera permission missing,
     * the method asks for it and still falls through to launch. A weather tap stops before
     * launching only while a GPS permission is both missing and askable.
     */
    fun handleAction(context: Context, action: Action) {
        actionHandler.setContext(context)
        if (action is Action.Folder) {
            commandLiveData.updateLiveData(ViewCommand.ShowFolder(action))
        } else if (action is Action.ManualShortcut && action.manualShortcutType == Action.ManualShortcut.ManualShortcutType.TORCH) {

            if (!PermissionUtils.areAllPermissionsGranted(requireApplication(), Manifest.permission.CAMERA)) {
                awaitingCameraPermission = true
                commandLiveData.updateLiveData(ViewCommand.AskPermissions(arrayOf(Manifest.permission.CAMERA), 901))
            }
        } else if (action is Action.BriledorShortcut && action.action == "com.briledor.android.launcher.START_WEATHER") {
            // Asks while a GPS permission is missing and can still be asked for; with all granted,
            // or the missing ones blocked, the action launches at once.
            if (!PermissionUtils.areAllPermissionsGranted(context, *GpsManager.permissions) &&
                PermissionUtils.isAnyPermissionAskable(context, *GpsManager.permissions)
            ) {
                pendingAction = action
                commandLiveData.updateLiveData(ViewCommand.AskPermissions(GpsManager.permissions, 983))
                return
            }
        }
        actionHandler.launch(action, lastLocation)
        // Runs only after a launch. The weather branch returns before reaching it.
        NotificationManager2.cancelDefaultAppNotification(context, action)
    }

    override fun onActionsChanged() {
        loadActions()
    }

    override fun onActionChanged(action: Action) {
        loadActions()
    }

    fun loadDockActions() {
        ActionsManager.getDockActionsAsync(requireApplication()) { actions ->
            actions.getOrNull()?.let {
                // Only a list of exactly three is published. For example, a list of two is
                // reported to CrashReporter, and the previous dock stays shown.
                if (it.size != 3) {
                    CrashReporter.getInstance()
                            .recordException(java.lang.Exception("DockApps.size != 3"))
                } else {
                    dockAppsLiveData.updateLiveData(it)
                }
            }

            statusLiveData.updateLiveData(1056)
        }
    }

    override fun onNotificationRemoved(packageName: String) {
        loadDockActions()
    }

    override fun onNotificationPosted(packageName: String) {
        loadDockActions()
    }
}
