package app.launcher.actions

import android.content.Context
import app.launcher.apps.Action
import app.launcher.apps.Action.ManualShortcut.ManualShortcutType

/**
 * Action catalogue of tablets. A tablet has no telephony, so mail, internet and the photo camera
 * take the dock places of SMS, the dialer and the camera, and leave the grid of fixed apps.
 */
class TabletActionSource : AppsWorker.ActionSource {
    private val phoneSource = PhoneActionSource()

    override fun getCoreActions(context: Context): List<Action> =
        CORE_TYPES.map { Action.ManualShortcut(it) }

    override fun getAppActions(context: Context): List<Action> =
        phoneSource.getAppActions(context).filterNot { it is Action.ManualShortcut && it.manualShortcutType in CORE_TYPES }

    override fun getExtraActions(context: Context): List<Action> = phoneSource.getExtraActions(context)

    companion object {
        private val CORE_TYPES = listOf(ManualShortcutType.MAILS, ManualShortcutType.INTERNET, ManualShortcutType.PHOTO)
    }
}
