/*
 * Supplies AppsWorker with the phone layout's action lists: a short core set of messaging, calling
 * and photo shortcuts, a fixed set of favorite entries, and a few optional extras. Core entries
 * get notification flags from NotificationManager2. Some fixed entries depend on the device and
 * its installed packages: a store entry appears only when its package has a launcher activity, a
 * video entry only on devices that DeviceUtils2 accepts, and the calculator package is chosen by
 * an installed-package check. Each call builds new Action objects, so flags set on one call's
 * results do not carry over to the next.
 */
package app.launcher.actions

import android.content.Context
import android.provider.Telephony
import app.launcher.apps.Action
import app.launcher.apps.Action.ManualShortcut.ManualShortcutType
import app.launcher.notifications.manager.NotificationManager2
import app.res.ids.AppStrings
import app.res.ids.DrawableIds
import app.util.ApplicationLauncher
import app.util.DeviceUtils2

/**
 * Holds no state; each method works only from the context it is given.
 */
class PhoneActionSource : AppsWorker.ActionSource {
    /**
     * Returns three shortcuts in a set order: SMS, dialer, then photo. The photo shortcut never
     * has its notification flag set here.
     */
    override fun getCoreActions(context: Context): List<Action> {
        val actions = mutableListOf<Action>()
        // hasNotification is set only when a default SMS package exists.
        // Otherwise it keeps whatever ManualShortcut sets by default.
        val smsAction = Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.SMS)

        Telephony.Sms.getDefaultSmsPackage(context)?.let {
            smsAction.hasNotification = NotificationManager2.hasNotificationFrom(it)
        }

        actions.add(smsAction)
        actions.add(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.DIALER).apply {
            // The dialer flag is checked against one fixed package name, whichever dialer app is
            // the default.
            hasNotification = NotificationManager2.hasNotificationFrom("com.android.dialer")
        })
        actions.add(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.PHOTO))
        return actions
    }

    /**
     * These are the fixed entries, passed as true or isFixed = true. Every one is marked favorite at
     * the end. Their order here is later overridden by the sort in getAllActions.
     */
    override fun getAppActions(context: Context): List<Action> {
        // Ten entries are always added, plus the video shortcut and the store entry when their
        // conditions hold, for ten to twelve in all.
        val actions = mutableListOf<Action>()

        actions.add(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.MAILS, true))
        actions.add(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.INTERNET, true))

        actions.add(
            Action.BriledorShortcut(
                action = "com.briledor.android.launcher.START_WEB_SEARCH",
                labelRes = AppStrings.shortcut_web_search,
                iconRes = DrawableIds.icon_web_search,
                isFixed = true
            )
        )

        actions.add(
            Action.AndroidShortcut(
                action = "android.intent.action.MAIN",
                category = "android.intent.category.APP_CALENDAR",
                labelRes = AppStrings.app_name_calendar,
                iconRes = DrawableIds.icon_calendar,
                isFixed = true
            )
        )

        actions.add(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.CONTACTS, true))
        actions.add(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.GALLERY, true))

        actions.add(
            Action.AndroidApp(
                packageName = "com.google.android.apps.maps",
                labelRes = AppStrings.app_name_maps,
                iconRes = DrawableIds.icon_maps,
                isFixed = true
            )
        )

        // The video camera shortcut is added only when one of the two DeviceUtils2 device checks
        // passes.
        if (DeviceUtils2.isLeNumero1Device() || DeviceUtils2.isLeNumeroMiniDevice()) {
            actions.add(
                Action.AndroidShortcut(
                    action = "com.briledor.android.camera.VIDEO",
                    labelRes = AppStrings.app_name_video_camera,
                    iconRes = DrawableIds.icon_video_camera,
                    isFixed = true
                )
            )
        }

        actions.add(
            Action.BriledorShortcut(
                action = "com.briledor.android.launcher.START_WEATHER",
                labelRes = AppStrings.shortcut_weather,
                iconRes = DrawableIds.icon_weather,
                isFixed = true
            )
        )

        // The store entry comes from a live package query and, unlike the other entries here, is
        // not built with isFixed. It is skipped when getStoreAction returns null.
        AppsWorker.getStoreAction(context)?.let { appAction -> actions.add(appAction) }

        // The first package is used when getPackageInfo finds it installed; otherwise the second
        // name is used without a check of its own.
        val calculatorPackage =
            if (ApplicationLauncher.getPackageInfo(context, "com.android.calculator2") != null) {
                "com.android.calculator2"
            } else {
                "com.google.android.calculator"
            }

        actions.add(
            Action.AndroidApp(
                packageName = calculatorPackage,
                labelRes = AppStrings.app_name_calculator,
                iconRes = DrawableIds.icon_calculator,
                isFixed = true
            )
        )

        actions.add(
            Action.BriledorShortcut(
                action = "com.briledor.android.launcher.START_PREFERENCES",
                labelRes = AppStrings.shortcut_preferences,
                iconRes = DrawableIds.icon_settings,
                isFixed = true,
            )
        )

        actions.forEach { action -> action.isFavorite = true }
        return actions;
    }

    /**
     * Four entries, none built with isFixed and none marked favorite here. AppsWorker appends them
     * after the app actions in getSourceActions.
     */
    override fun getExtraActions(context: Context): List<Action> {
        val actions = mutableListOf<Action>()
        actions.add(
            Action.AndroidShortcut(
                action = "android.intent.action.SHOW_ALARMS",
                labelRes = AppStrings.app_name_alarm,
                iconRes = DrawableIds.icon_clock
            )
        )
        actions.add(
            Action.ManualShortcut(ManualShortcutType.TORCH)
        )
        actions.add(
            Action.AndroidApp(
                packageName = "com.google.android.youtube",
                labelRes = AppStrings.app_name_youtube,
                iconRes = DrawableIds.icon_youtube
            )
        )
        actions.add(
            Action.BriledorShortcut(
                action = "com.briledor.android.launcher.START_USER_MANUAL",
                labelRes = AppStrings.app_name_help,
                iconRes = DrawableIds.icon_help
            )
        )
        return actions
    }
}
