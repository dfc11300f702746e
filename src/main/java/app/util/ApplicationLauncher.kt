package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.provider.Telephony
import android.telecom.TelecomManager
import android.telephony.PhoneNumberUtils
import androidx.fragment.app.Fragment
import com.briledor.android.launcher.R
import java.lang.reflect.Method

/**
 * Utility class dealing with applications installed on the device.
 *
 */
class ApplicationLauncher {
    /**
     * Every helper sits in the companion object and keeps no state between calls, so each one
     * works only from the Context and arguments it is given; most launch paths pass through
     * startIntent, which turns any launch failure into a false return.
     */
    companion object {

        /**
         * Reports false both when the package is not installed (NameNotFoundException) and when it
         * is installed but disabled, so callers can use it as an "is usable" check.
         */
        fun isPackageEnabled(
            context: Context,
            packageName: String
        ): Boolean {
            return try {
                context.packageManager.getApplicationInfo(packageName, 0).enabled
            } catch (exception: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Wraps the action in a bare Intent with no data or category, so only activities whose
         * filters match the action alone are considered.
         */
        fun resolvePackageForAction(context: Context, action: String): String? {
            val intent = Intent(action)
            return resolvePackage(context, intent)
        }

        /**
         * Picks one package among the activities matching the intent. It takes the first entry
         * marked isDefault; if none is, it takes the first entry whose package is installed and
         * enabled; it returns null when neither pass finds one. For example, with matches [A not
         * default, B default] it returns B's package, and with [A disabled, B enabled] and no
         * default it returns B's package.
         */
        fun resolvePackage(context: Context, intent: Intent): String? {
            val packageManager = context.packageManager
            val resolveInfos = packageManager.queryIntentActivities(intent, 0)
            var resolveInfo: ResolveInfo? = null
            for (r in resolveInfos) {
                if (r.isDefault) {
                    resolveInfo = r
                    break
                }
            }
            // Reached only when no match is marked isDefault; this second pass also skips matches
            // whose package is disabled or missing.
            if (resolveInfo == null) {
                //try to get an existing package
                for (r in resolveInfos) {
                    // Uses the same package-name preference as the return below, so the enabled
                    // check looks at the package that will actually be returned.
                    val packageName = r.resolvePackageName ?: r.activityInfo?.packageName
                    if (packageName != null && isPackageEnabled(context, packageName)) {
                        resolveInfo = r
                        break
                    }
                }
            }
            //try to get the package name
            resolveInfo?.resolvePackageName?.let {
                // A non-null resolvePackageName takes precedence over the activity's own package
                // name.
                return it
            }

            //try another method
            return resolveInfo?.activityInfo?.packageName
        }

        /**
         * Builds an Intent from the action alone and hands it to startIntent with every option
         * unchanged. It behaves the same as startAction.
         */
        fun startActionIntent(
            context: Context,
            action: String,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false,
            finishCurrentActivity: Boolean = false
        ): Boolean {
            val intent = Intent(action)
            return startIntent(context, intent, clearTask, enterAnim, exitAnim, newTask, finishCurrentActivity)
        }

        /**
         * Treats an action as belonging to this family of apps when it starts with the shared
         * package prefix; isOwnPackage applies the same prefix test to package names.
         */
        fun isOwnAction(action: String): Boolean {
            return action.startsWith("com.briledor.android.")
        }

        /**
         * The Fragment version of startIntent. It applies the same task flags and the same
         * internal-app animation handling, but delivers the result to the fragment under
         * requestCode. It has no finishCurrentActivity option, and it returns false instead of
         * throwing when the launch fails.
         */
        fun startActivityForResult(
            fragmentForResult: Fragment,
            intent: Intent,
            requestCode: Int,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both are added together.
            if (clearTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            LoggingUtils.logDebug(
                "Gelog", "ApplicationsUtils2 - startActivityForResult: intent=$intent fragmentForResult=$fragmentForResult clearTask=$clearTask " +
                        "newTask=$newTask enterAnim=$enterAnim exitAnim=$exitAnim"
            )
            return try {
                // requireContext throws when the fragment is not attached; that exception is
                // caught below and reported as false.
                val context = fragmentForResult.requireContext()
                val action = intent.action

                // An own-prefix action counts as internal only on tablets, while an own-prefix
                // component or explicit package counts on any device.
                val isOwnAction = (DeviceUtils2.isTablet(context) && action != null && isOwnAction(action))
                val isOwnComponent = intent.component?.packageName?.let { isOwnPackage(it) } ?: false
                val isOwnPackage = intent.getPackage()?.let { isOwnPackage(it) } ?: false
                val isInternalApp = isOwnAction || isOwnComponent || isOwnPackage
                if (isInternalApp) {
                    //prevent Android SDK animation : we will override animation during the launch but we will do it manually
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                // Flags and animation decisions must all be set before this call, because the
                // intent is dispatched here.
                fragmentForResult.startActivityForResult(intent, requestCode)
                LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startActivityForResult: Success to start $intent")
                // to have a smooth animation
                if (enterAnim != null && exitAnim != null) {
                    // Both animation ids must be non-null; if only one is given, no custom
                    // transition is applied.
                    fragmentForResult.activity?.overridePendingTransition(enterAnim, exitAnim)
                }
                if (isInternalApp) {
                    // Runs after the custom transition, so for internal apps the zero transition
                    // is the one requested last. Together with FLAG_ACTIVITY_NO_ANIMATION, this
                    // lets the launching side own the animation.
                    fragmentForResult.activity?.overridePendingTransition(0, 0)
                }

                true
            } catch (e: Exception) {
                LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startActivityForResult: Fail to start $intent")
                LoggingUtils.logError("Gelog", "ApplicationsUtils2 - startActivityForResult: ", e)
                false
            }
        }

        /**
         * Builds an explicit Intent for the class inside the calling context's package.
         * finishCurrentActivity keeps its default of false.
         */
        fun startActivityClass(
            context: Context,
            activityClass: Class<*>,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {
            return startIntent(
                context,
                Intent(context, activityClass),
                clearTask,
                enterAnim,
                exitAnim,
                newTask
            )
        }


        /**
         * Starts an implicit intent for the action. Apart from its name, it does the same thing as
         * startActionIntent.
         */
        fun startAction(
            context: Context,
            action: String,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false,
            finishCurrentActivity: Boolean = false
        ): Boolean {
            return startIntent(
                context,
                Intent(action),
                clearTask,
                enterAnim,
                exitAnim,
                newTask,
                finishCurrentActivity
            )
        }

        /**
         * Builds an ACTION_MAIN intent with one extra category, which is how the APP_CONTACTS and
         * APP_GALLERY launchers below find a suitable app.
         */
        fun startCategory(context: Context, category: String): Boolean {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(category)
            return startIntent(context, intent)
        }

        /**
         * Prefers the package's declared launch intent. When there is none, it falls back to an
         * ACTION_MAIN intent limited to that package, which still lets any MAIN activity the
         * package exports handle it.
         */
        fun startPackage(context: Context, packageName: String): Boolean {
            var intent = getLaunchIntent(context, packageName)
            if (intent == null) {
                intent = Intent(Intent.ACTION_MAIN)
                intent.setPackage(packageName)
            }
            return startIntent(context, intent)
        }

        /**
         * Returns null when the package is not installed or declares no launcher entry point;
         * callers check for this before starting.
         */
        fun getLaunchIntent(context: Context, packageName: String): Intent? {
            return context.packageManager.getLaunchIntentForPackage(packageName)
        }

        /**
         * Central launcher that the other helpers use. It adds task flags, marks launches into
         * this family of apps as animation-free, starts the activity, applies transitions, and
         * optionally finishes the caller. It returns true only when startActivity returned without
         * throwing. Any exception, such as no matching activity, is logged and becomes false.
         */
        fun startIntent(
            context: Context,
            intent: Intent?,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false,
            finishCurrentActivity: Boolean = false
        ): Boolean {
            // The clearTask flags are skipped for a null intent; the later flag steps use safe
            // calls for the same reason.
            if (clearTask && intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            // An activity started from a non-Activity context (a service or the application
            // context) needs FLAG_ACTIVITY_NEW_TASK, so the flag is added even when newTask is
            // false.
            if (newTask || context !is Activity) {
                intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            LoggingUtils.logDebug(
                "Gelog", "ApplicationsUtils2 - startActivity: intent=$intent context=$context clearTask=$clearTask newTask=$newTask enterAnim=$enterAnim exitAnim=$exitAnim"
            )
            return try {
                val action = intent?.action

                val isOwnAction = (DeviceUtils2.isTablet(context) && action != null && isOwnAction(action))
                val isOwnComponent = intent?.component?.packageName?.let { isOwnPackage(it) } ?: false
                val isOwnPackage = intent?.getPackage()?.let { isOwnPackage(it) } ?: false
                val isInternalApp = isOwnAction || isOwnComponent || isOwnPackage
                if (isInternalApp) {
                    //prevent Android SDK animation : we will override animation during the launch but we will do it manually
                    intent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                context.startActivity(intent)
                LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startActivity: Success to start $intent")
                // Transitions and finish need an Activity. With any other context, those steps are
                // silently skipped even though the launch already succeeded.
                val activity = context as? Activity
                // to have a smooth animation
                if (enterAnim != null && exitAnim != null && activity != null) {
                    activity.overridePendingTransition(enterAnim, exitAnim)
                }
                if (isInternalApp && activity != null) {
                    activity.overridePendingTransition(0, 0)
                }
                // Finishes only after startActivity returned, so the caller is never closed when
                // the launch threw.
                if (finishCurrentActivity) activity?.finish()

                true
            } catch (e: Exception) {
                LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startActivity: Fail to start $intent")
                LoggingUtils.logError("Gelog", "ApplicationsUtils2 - startActivity: ", e)
                false
            }
        }

        fun isOwnPackage(packageName: String): Boolean {
            return packageName.startsWith("com.briledor.android.")
        }

        /**
         * Returns null when the package is not installed; any other failure from getPackageInfo
         * still propagates.
         */
        fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
            var packageInfo: PackageInfo? = null

            try {
                packageInfo = context.packageManager.getPackageInfo(packageName, 0) // To test if application exists
            } catch (e: PackageManager.NameNotFoundException) {
            }

            return packageInfo
        }

        /**
         * Formats the version as "name (code)". For example, versionName 2.1 with code 42 gives
         * "2.1 (42)". When the package is missing, it returns the localized not-installed string.
         */
        fun getVersionName(context: Context, packageName: String): String {
            try {
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                val version: Number
                // From Android P the code is read from longVersionCode; older releases only expose
                // the int versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    version = packageInfo.longVersionCode
                } else {
                    version = packageInfo.versionCode
                }
                return "${packageInfo.versionName} ($version)"
            } catch (e: PackageManager.NameNotFoundException) {
                return context.getString(R.string.common_not_installed)
            }
        }

        /**
         * Returns 0 for a missing package, so callers comparing versions see "not installed" as
         * lower than any installed build.
         */
        fun getVersionCode(context: Context, packageName: String): Long {
            try {
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return packageInfo.longVersionCode
                } else {
                    return packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                return 0L
            }
        }

        /**
         * Unlike the launcher variants below, this one reports a missing package with the
         * not-installed string rather than the unknown string.
         */
        fun getDialerVersion(context: Context): String {
            return getVersionName(context, "com.briledor.android.dialer")
        }

        fun getTabletLauncherVersion(context: Context): String {
            return getVersionNameOrUnknown(context, "com.briledor.android.tablet.launcher")
        }

        fun getLauncherVersion(context: Context): String {
            return getVersionNameOrUnknown(context, "com.briledor.android.launcher")
        }

        /**
         * Goes through isPackageEnabled, so an installed but disabled package counts as not
         * installed.
         */
        fun isDialerInstalled(context: Context): Boolean {
            return isPackageEnabled(context, "com.briledor.android.dialer")
        }

        fun isTabletLauncherInstalled(context: Context): Boolean {
            return isPackageEnabled(context, "com.briledor.android.tablet.launcher")
        }

	    /**
	     * Reaches the hidden StatusBarManager through reflection because expandNotificationsPanel
	     * is not public API. The raw "statusbar" service name is the reason for the WrongConstant
	     * suppression. On any failure, such as a missing method or denied permission, it prints
	     * the trace and returns Unit instead of throwing.
	     */
	    @SuppressLint("WrongConstant")
        fun expandNotificationPanel(context: Context): Any? {
            try {
                val statusBarService = context.getSystemService("statusbar")
                val statusBarManager: Class<*> = Class.forName("android.app.StatusBarManager")
                val expandNotificationsPanel: Method = statusBarManager.getMethod("expandNotificationsPanel")
                return expandNotificationsPanel.invoke(statusBarService)
            } catch (e: Exception) {
                e.printStackTrace()
                return Unit
            }
        }

        /**
         * Returns only versionName, without the code; a missing package gives the untranslated
         * unknown string.
         */
        fun getVersionNameOrUnknown(context: Context, packageName: String): String {
            return try {
                context.packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                context.getString(R.string.common_unknown_no_translated)
            }
        }

        /**
         * Returns the package the system currently holds as default SMS app, or null when there is
         * none.
         */
        fun getSmsPackage(context: Context): String? {
            return Telephony.Sms.getDefaultSmsPackage(context)
        }

        /**
         * Tries three sources in order: the system default dialer (Android M and later), then
         * whatever resolves for ACTION_DIAL, then the fixed stock dialer package. The result is
         * therefore non-null even when the fixed package is absent.
         */
        fun getDefaultDialerPackage(context: Context): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
                val defaultDialerPackage = telecomManager?.defaultDialerPackage
                if (defaultDialerPackage != null) {
                    return defaultDialerPackage
                }
            }
            val dialerPackage = resolvePackageForAction(context, Intent.ACTION_DIAL)

            //try fallback
            return dialerPackage ?: "com.android.dialer"
        }

        /**
         * The package: URI tells the app details screen which app to show. clearTask and newTask
         * open it in a fresh task rather than on top of the caller.
         */
        fun openAppSettings(context: Context, packageName: String) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:" + packageName)
            intent.data = uri
            startIntent(context, intent, clearTask = true, newTask = true)
        }

        fun openMarketPage(context: Context, packageName: String) {
            startIntent(
                context,
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)),
                newTask = true
            )
        }

        /**
         * Returns false without trying any fallback when there is no default SMS package or it has
         * no launch intent.
         */
        fun openSms(context: Context): Boolean {
            val defaultSmsPackage = getSmsPackage(context)
            val smsIntent = if (defaultSmsPackage != null) {
                getLaunchIntent(context, defaultSmsPackage)
            } else {
                null
            }
            return if (smsIntent != null) {
                startIntent(context, smsIntent)
            } else {
                false
            }
        }

        fun openEmail(context: Context): Boolean {
            return startPackage(context, "com.briledor.android.email")
        }

        fun openGmail(context: Context): Boolean {
            return startPackage(context, "com.google.android.gm")
        }

        fun openAospEmail(context: Context): Boolean {
            return startPackage(context, "com.android.email")
        }

        fun openLauncherContacts(context: Context): Boolean {
            return startAction(context, "com.briledor.android.launcher.START_CONTACTS")
        }

        fun openAppContacts(context: Context): Boolean {
            return startCategory(context, "android.intent.category.APP_CONTACTS")
        }

        fun openAppGallery(context: Context): Boolean {
            return startCategory(context, "android.intent.category.APP_GALLERY")
        }

        fun openGallery(context: Context): Boolean {
            return startPackage(context, "com.briledor.android.gallery")
        }

        /**
         * Tries the dedicated gallery package first, then any app in the APP_GALLERY category.
         */
        fun openGalleryFallback(context: Context): Boolean {
            val started = openGallery(context)
            return if (!started) openAppGallery(context) else started
        }

        fun openContactsApp(context: Context): Boolean {
            return startPackage(context, "com.briledor.android.contacts")
        }

        /**
         * Each step runs only if the previous one returned false: the contacts package, then the
         * launcher's contacts action, then any APP_CONTACTS app.
         */
        fun openContactsFallback(context: Context): Boolean {
            var started = openContactsApp(context)
            if (!started) {
                started = openLauncherContacts(context)
            }
            if (!started) {
                started = openAppContacts(context)
            }
            return started
        }

        fun openStore(context: Context): Boolean {
            return startPackage(context, "com.briledor.android.store")
        }

        /**
         * Does nothing when the settings package has no launch intent, so the caller gets no
         * signal of failure.
         */
        fun openSettings(context: Context) {
            val intent = getLaunchIntent(context, "com.android.settings")
            if (intent != null) {
                startIntent(context, intent, clearTask = true, newTask = true)
            }
        }

        fun openDeviceInfo(context: Context): Boolean {
            return startIntent(context, Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))
        }

        /**
         * Tries the dedicated browser package first, then the system's resolved browser. A null
         * url opens a browser's main screen instead of a page.
         */
        fun openUrl(context: Context, url: String? = null): Boolean {
            var started = openBrowser(context, url)
            if (!started) {
                started = openViewOrLaunch(context, url)
            }
            return started
        }

        fun openViewOrLaunch(context: Context, url: String?): Boolean {
            val packageName =
                resolvePackage(context, Intent(Intent.ACTION_VIEW, Uri.parse("http://")))
            val intent = if (url != null) {
                // Url
                Intent(Intent.ACTION_VIEW).apply {
                    setPackage(packageName)
                    data = Uri.parse(url)
                }
            } else {
                // Launch browser
                if (packageName != null) getLaunchIntent(context, packageName)
                else null
            }
            return startIntent(context, intent)
        }

        /**
         * Pins the intent to the dedicated browser package, so it fails (returns false) rather
         * than falling through to another app when that package is absent.
         */
        fun openBrowser(context: Context, url: String?): Boolean {
            val intent = Intent()
            intent.setPackage("com.briledor.android.browser")
            if (url != null) {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
            } else {
                intent.action = Intent.ACTION_MAIN
            }
            return startIntent(context, intent)
        }

        /**
         * Compares the calling process's own package, not anything installed, so it tells which
         * app this shared code is running inside.
         */
        fun isDialerApp(context: Context): Boolean {
            return context.packageName == "com.briledor.android.dialer"
        }

        fun isLauncherApp(context: Context): Boolean {
            return context.packageName == "com.briledor.android.launcher"
        }

        /**
         * First tries a launch intent for a device-specific camera package chosen by the
         * DeviceUtils2 device checks. If that is missing or fails, it asks which app resolves
         * ACTION_IMAGE_CAPTURE and opens that app's main screen, without capturing a photo.
         */
        fun startCamera(context: Context): Boolean {
            var cameraIntent: Intent? = null
            if (DeviceUtils2.isLeNumero1Device()) {
                cameraIntent = getLaunchIntent(context, "com.mediatek.camera")
            } else if (DeviceUtils2.isLeNumeroMiniDevice()) {
                cameraIntent = getLaunchIntent(context, "org.codeaurora.snapcam")
            }

            var started = if (cameraIntent != null) {
                startIntent(context, cameraIntent, newTask = true)
            } else {
                false
            }
            if (!started) {
                //try generic one
                val cameraPackageName = resolvePackageForAction(context, MediaStore.ACTION_IMAGE_CAPTURE)
                if (cameraPackageName != null) {
                    val genericCameraIntent = getLaunchIntent(context, cameraPackageName)
                    if (genericCameraIntent != null) {
                        started = startIntent(context, genericCameraIntent)
                    }
                }
            }
            return started
        }

        /**
         * Tries the dialer's own action, then the launcher's dialer action in a new task, then the
         * stock dialer's launch intent. A toast is shown only when all three fail, so callers do
         * not need to report failure themselves.
         */
        fun startDialer(context: Context): Boolean {
            var started = startActionIntent(context, "com.briledor.android.dialer.START_MAIN")
            LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startDialer: 1/ launched=$started")
            if (!started) {
                started = startActionIntent(context, "com.briledor.android.launcher.START_DIALER", newTask = true)
            }
            LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startDialer: 2/ launched=$started")
            if (!started) {
                val intent = getLaunchIntent(context, "com.android.dialer")
                if (intent != null) {
                    started = startIntent(context, intent)
                    LoggingUtils.logDebug("Gelog", "ApplicationsUtils2 - startDialer: 3/ launched=$started")
                }
            }
            if (!started) {
                UiUtils.showToast(context, textRes = R.string.common_cannot_start_dialer)
            }
            return started
        }

        fun openDisplaySettings(context: Context) {
            startActionIntent(
                context,
                Settings.ACTION_DISPLAY_SETTINGS,
                clearTask = true,
                newTask = true
            )
        }

        fun openHomeSettings(context: Context) {
            startActionIntent(context, Settings.ACTION_HOME_SETTINGS, clearTask = true, newTask = true)
        }

        /**
         * Turns Do Not Disturb off when notification policy access is granted; otherwise opens the
         * settings where the user can grant that access or turn it off.
         */
        fun deactivateDoNotDisturb(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.isNotificationPolicyAccessGranted) {
                // INTERRUPTION_FILTER_ALL lets all notifications through again, which is what
                // turning Do Not Disturb off amounts to.
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
            } else if (!startIntent(context, Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))) {
                // Reached only when the policy-access screen could not be started; the explicit
                // zen mode activity is a last resort whose launch result is ignored.
                openZenModeSettings(context)
            }
        }

        fun openZenModeSettings(context: Context) {
            val intent = Intent()
            // Explicit class name inside the settings package; the escaped dollar sign produces
            // the nested class name in the string.
            intent.setClassName("com.android.settings", "com.android.settings.Settings\$ZenModeSettingsActivity")
            startIntent(context, intent)
        }

        fun openWifiSettings(context: Context) {
            startActionIntent(context, Settings.ACTION_WIFI_SETTINGS, clearTask = true, newTask = true)
        }

        /**
         * Prefers the contacts app's own new-contact action. It falls back to the standard
         * ACTION_INSERT on the contacts directory type, in a new task.
         */
        fun createContact(context: Context): Boolean {
            var started = startAction(context, "com.briledor.android.contacts.START_CONTACT_NEW")
            if (!started) {
                val intent = Intent(Intent.ACTION_INSERT).apply { type = "vnd.android.cursor.dir/contact" }
                started = startIntent(context, intent, newTask = true)
            }
            return started
        }

        /**
         * Checks resolvability before launching, in this order: the contacts app, the launcher,
         * the dialer. When none resolves, it launches the default dialer's main screen, which
         * returns false if that package has no launch intent.
         */
        fun openContacts(context: Context): Boolean {
            var action: String? = null
            if (resolvePackageForAction(context, "com.briledor.android.contacts.MAIN") != null) {
                action = "com.briledor.android.contacts.MAIN"
            } else if (resolvePackageForAction(context, "com.briledor.android.launcher.START_CONTACTS") != null) {
                //try launch start contacts from launcher
                action = "com.briledor.android.launcher.START_CONTACTS"
            } else if (resolvePackageForAction(context, "com.briledor.android.dialer.START_CONTACTS") != null) {
                //try to launch from dialer
                action = "com.briledor.android.dialer.START_CONTACTS"
            }
            return if (action == null) {
                //we will directly launch dialer which will launch it
                startIntent(context, getLaunchIntent(context, getDefaultDialerPackage(context)))
            } else {
                startAction(context, action)
            }
        }

        /**
         * Call a phone number
         *
         * @param context        Context
         * @param phoneNumberUri Uri to. Must be prefixed by tel:
         */
        fun callUri(context: Context, phoneNumberUri: Uri) {
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission; when that
            // launch fails, the ACTION_DIAL fallback only pre-fills the dialer.
            val callIntent = Intent(Intent.ACTION_CALL).apply {
                data = phoneNumberUri
            }
            val launched = DeviceUtils.launchActivityInNewTask(context, callIntent)
            if (!launched) {
                val fallbackDialIntent = Intent(Intent.ACTION_DIAL).apply {
                    data = phoneNumberUri
                }
                DeviceUtils.launchActivityInNewTask(context, fallbackDialIntent)
            }
        }

        /**
         * Call a phone number
         *
         * @param context Context
         * @param number  Phone number
         */
        fun callNumber(context: Context, number: String?) {
            // Only a null number is rejected; an empty string still goes on to build a "tel:" uri.
            if (number == null) {
                UiUtils.showToast(context, textRes = R.string.common_error)
                return
            }
            //we must have normalize the number
            var formattedNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // normalizeNumber drops formatting characters, so "06 12 34 56 78" becomes
                // "0612345678"; the older branch only removes spaces.
                PhoneNumberUtils.normalizeNumber(number)
            } else {
                //use another way
                number.replace(" ", "")
            }

            // On Le Numéro mini, we need to use E164 to call
            if (DeviceUtils2.isLeNumeroMiniDevice()) {

                if (TelephonyUtils.hasNoSim(context)) {
                    //we need E164 number
                    //TODO we use 33 by default, but we must get the user language
                    if (formattedNumber.startsWith("0")) {
                        // Only the leading zero is replaced, because startsWith checked it. For
                        // example, "0612345678" becomes "+33612345678" on that device when it
                        // reports no SIM.
                        formattedNumber = formattedNumber.replaceFirst("0", "+33")
                    }
                }
            }


            // The tel: prefix is the one callUri requires.
            val uri = Uri.parse("tel:$formattedNumber")
            callUri(context, uri)
        }

        /**
         * Opens a contact's detail screen in one of this family's apps. Its extras are contactId
         * and three display flags. It returns false when no app resolves any of the details
         * actions.
         */
        fun openContactDetails(
            context: Context,
            contactId: Long,
            autoClose: Boolean = false,
            displayPhoneNumbersOnly: Boolean = false,
            displayEditionControls: Boolean = true
        ): Boolean {
            var androidDetailsAction: String? = null
            val packageName = context.packageName
            // Starts with the details action of whichever app this code is running inside, so an
            // app shows the details itself when it can.
            when (packageName) {
                "com.briledor.android.contacts" -> {
                    androidDetailsAction = "com.briledor.android.contacts.START_CONTACT_DETAILS"
                }
                "com.briledor.android.dialer" -> {
                    androidDetailsAction = "com.briledor.android.dialer.START_CONTACT_DETAILS"
                }
                "com.briledor.android.launcher" -> {
                    androidDetailsAction = "com.briledor.android.launcher.START_CONTACT_DETAILS"
                }
                else -> {

                }
            }

            // The app's own action is dropped if nothing resolves it, so an unhandled action is
            // never launched.
            if (androidDetailsAction != null) {
                val directProviderInstalled = resolvePackageForAction(context, androidDetailsAction) != null
                if (!directProviderInstalled) {
                    androidDetailsAction = null
                }
            }

            // Fallback order: contacts app, then dialer, then launcher. The first action that
            // resolves is used.
            if (androidDetailsAction == null) {
                val providerInstalled = resolvePackageForAction(context, "com.briledor.android.contacts.START_CONTACT_DETAILS") != null
                if (providerInstalled) {
                    androidDetailsAction = "com.briledor.android.contacts.START_CONTACT_DETAILS"
                } else {
                    val dialerProviderInstalled = resolvePackageForAction(context, "com.briledor.android.dialer.START_CONTACT_DETAILS") != null
                    if (dialerProviderInstalled) {
                        androidDetailsAction = "com.briledor.android.dialer.START_CONTACT_DETAILS"
                    } else if (resolvePackageForAction(context, "com.briledor.android.launcher.START_CONTACT_DETAILS") != null) {
                        androidDetailsAction = "com.briledor.android.launcher.START_CONTACT_DETAILS"
                    } else {
                        androidDetailsAction = null
                    }
                }
            }


            if (androidDetailsAction != null) {
                // The extra keys must match what the receiving details screen reads; the values go
                // in as Long and Boolean extras.
                val detailsIntent = Intent(androidDetailsAction).apply {
                    putExtra("contactId", contactId)
                    putExtra("autoClose", autoClose)
                    putExtra("displayPhoneNumbersOnly", displayPhoneNumbersOnly)
                    putExtra("displayEditionControls", displayEditionControls)
                }
                //TODO support the result?
                return startIntent(context, detailsIntent)
            }
            return false
        }
    }
}
