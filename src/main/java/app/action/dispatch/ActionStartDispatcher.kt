package app.action.dispatch

import android.content.Context
import android.location.Location
import android.os.Bundle
import app.launcher.apps.Action
import app.launcher.apps.Action.ManualShortcut.ManualShortcutType
import app.launcher.favorites.PreferencesHelper
import app.util.ApplicationLauncher
import app.util.LoggingUtils
import f.e.a.b.n.ui.showToast

/**
 * Routes an Action to the right launcher. It does nothing and returns false until setContext has
 * been called.
 */
internal class ActionStartDispatcher: Action.Launcher {
    private var context: Context? = null

    override fun launch(action: Action, data: Any?): Boolean {
        var ret = false
        // With no context set, ret stays false, but the failure is still logged at the end.
        this.context?.let { ctx: Context ->
            LoggingUtils.logDebug("ActionStartDispatcherImpl", "launch: action=${action} data=${data}")

            // This cast is disputable...
            when {
                // The weather shortcut takes a Location from the second value of a Pair passed as
                // data. If data is not a Pair, the bundle stays empty. The cast throws if second
                // holds anything else.
                action is Action.BriledorShortcut && action.action == "com.briledor.android.launcher.START_WEATHER" -> {
                    val bundle = Bundle()
                    (data as? Pair<*, *>)?.let {
                        bundle.putFloat("longitude", (it.second as Location).longitude.toFloat())
                        bundle.putFloat("latitude", (it.second as Location).latitude.toFloat())
                    }
                    LoggingUtils.logDebug("ActionStartDispatcherImpl", "launch: WEATHER ${LoggingUtils.bundleToString(bundle)}")
                    ret = action.launchWithBundle(ctx, bundle)
                }
                action is Action.ManualShortcut -> {
                    val manualShortcutType: ManualShortcutType = action.manualShortcutType
                    // Only try to do something if it's one of an expected type...
                    if (manualShortcutType == ManualShortcutType.CONTACTS ||
                            manualShortcutType == ManualShortcutType.MAILS ||
                            manualShortcutType == ManualShortcutType.INTERNET ||
                            manualShortcutType == ManualShortcutType.GALLERY)
                    {
                        // The outer check already limits this to the four listed types, so the
                        // else branch is never reached.
                        when (manualShortcutType) {
                            ManualShortcutType.MAILS -> {
                                // The email preference only picks which app is tried first. The
                                // steps below fall back only when that launch returned false.
                                ret = when {
                                    PreferencesHelper.getInstance(ctx).isEmailChoiceBuiltIn -> ApplicationLauncher.openEmail(ctx)
                                    PreferencesHelper.getInstance(ctx).isEmailChoiceEmails -> ApplicationLauncher.openAospEmail(ctx)
                                    else -> ApplicationLauncher.openGmail(ctx)
                                }
                                // If this doesn't work then try com.android.email
                                if (!ret && ApplicationLauncher.isPackageEnabled(ctx, "com.android.email")) {
                                    ret = ApplicationLauncher.openAospEmail(ctx)
                                }
                                // If this doesn't work then try Gmail as last resort
                                if (!ret) ret = ApplicationLauncher.openGmail(ctx)
                            }
                            ManualShortcutType.INTERNET -> ret = ApplicationLauncher.openUrl(ctx)
                            ManualShortcutType.GALLERY -> ret = ApplicationLauncher.openGalleryFallback(ctx)
                            ManualShortcutType.CONTACTS -> ret = ApplicationLauncher.openContactsFallback(ctx)
                            else -> {}
                        }
                    } else ret = action.launch(ctx)
                }
                else -> ret = action.launch(ctx)
            }
        }

        // Every false result shows a toast, including the case where no
        // context was set.
        if (!ret) showToast(context, "Cannot launch app (89)")
        return ret
    }
    /**
     * Must be called before launch, or every launch fails.
     */
    fun setContext(context: Context) {
        this.context = context
    }
}
