package app.launcher.actions

import android.content.Context
import app.launcher.apps.Action
import app.launcher.apps.Action.ManualShortcut.ManualShortcutType

/**
 * Action catalogue of tablets, the counterpart of PhoneActionSource. With no telephony, the three
 * core (home dock) actions are mail, internet and the camera in place of SMS, the dialer and the
 * camera; the fixed apps are the phone's without those core actions, the extras the phone's.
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
