/*
 * Defines the launcher's entries: Android apps, intent shortcuts, in-app action shortcuts, fixed
 * built-in shortcuts and folders. All of them can sit in list adapters through Item and in the
 * scrollbar through ListItem. Each subclass supplies its label and icon sources and its own
 * launch. The base class resolves the label from label, then labelRes. The base loadIconInto
 * fetches the drawable through getIconDrawable inside withContextIo and sets it on the view, with
 * Folder replacing this step with a bitmap. Item ids are cached lazily and are derived where
 * possible from resource ids or names, so they do not change with the display language. Subclasses
 * log their optional analyticsEvent before starting anything through ApplicationLauncher. Their
 * equals and hashCode use constructor fields only, never isFavorite or hasNotification.
 */
package app.launcher.apps

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.briledor.android.launcher.R
import app.launcher.folder.FolderIcon
import app.action.dispatch.FlashlightController
import app.ui.model.Item
import app.util.AndroidUtils
import app.util.ApplicationLauncher
import app.util.CoroutinesUtils
import app.util.LoggingUtils
import app.util.PermissionUtils
import app.analytics.Analytics
import f.e.a.b.n.ui.areItemsAndContentsSame
import f.e.a.b.n.ui.isUrlOrDomainOrIp
import f.e.a.b.n.ui.normalize
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.modules.launcher.icon.IconView
import kotlinx.coroutines.Job
import java.util.Locale

/**
 * Base class of the launcher actions.
 * An action can be the launch of an app / activity or any other action.
 */
sealed class Action(
    val type: ActionType,
) : Item,
    BriledorScrollBar.ListItem {
    /**
     * Each subclass passes exactly one of these values to the base constructor, one value per
     * subclass.
     */
    enum class ActionType {
        ANDROID_APP,
        ANDROID_SHORTCUT,
        BRILEDOR_SHORTCUT,
        MANUAL_SHORTCUT,
        FOLDER,
    }

    /**
     * Mutable row state that hasSameContent compares but no subclass equals or hashCode includes,
     * so toggling it never changes an action's identity.
     */
    var isFavorite: Boolean = false

    /**
     * Text displayed for the action, used before [labelRes].
     */
    @Suppress("CanBePrimaryConstructorProperty")
    open val label: CharSequence? = null

    /**
     * Read by resolveLabel only when label is null, and used first by the base getItemId to build
     * a language-independent id.
     */
    @StringRes
    open val labelRes: Int? = null
    /**
     * Identity depends on itemId alone.
     */
    override fun isSameItem(item: Item): Boolean = getItemId() == item.getItemId()

    /**
     * Compares only the type, the favorite state and the notification flag shown on the row.
     */
    override fun hasSameContent(item: Item): Boolean = item is Action && isFavorite == item.isFavorite && hasNotification == item.hasNotification

    @DrawableRes
    open val iconRes: Int? = null

    /**
     * A fixed item cannot be reordered by user.
     */
    @Suppress("CanBePrimaryConstructorProperty")
    open val isFixed: Boolean = false

    /**
     * Set when the action's app has a notification waiting; the dock, the home grid and the apps list
     * show a badge for it.
     */
    var hasNotification: Boolean = false
    /**
     * Resolves the label (label, then labelRes, else empty text), turns it into a String and
     * passes it through normalize.
     */
    fun getLabelText(context: Context): String = resolveLabel(context).toString().normalize()

    /**
     * Lowercases with the device's default locale, so the same label can give different text under
     * different locales.
     */
    fun getLowerCaseLabel(context: Context): String = getLabelText(context).lowercase(Locale.getDefault())

    /**
     * -1 marks an id not computed yet; calling setItemId(-1) makes the next getItemId derive a new
     * one.
     */
    private var adapterItemId = -1L
    open fun setItemId(value: Long) {
        adapterItemId = value
    }

    override fun getItemId(): Long {
        // Takes labelRes first, then iconRes, then a random value; for example, labelRes 42 with
        // iconRes 7 gives id 42. A random id is fixed for this instance only, so another instance
        // of the same action gets a different one.
        if (adapterItemId == -1L) {
            // Static item id among languages
            adapterItemId = (labelRes?.toLong()) ?: iconRes?.toLong() ?: AndroidUtils.getRandomLong()
        }
        return adapterItemId
    }

    /**
     * Launches the action.
     *
     * @return true if the action has been launched, false otherwise.
     */
    open fun launch(context: Context): Boolean = false

    /**
     * Gets the icon in its initial size.
     */
    open fun getIconDrawable(context: Context): Drawable? {
        // Stays null when iconRes is null or not positive, since 0 and negative values are not
        // usable resource ids.
        var drawable: Drawable? = null
        iconRes?.let {
            if (it > 0) {
                drawable = ContextCompat.getDrawable(context, it)
            }
        }
        return drawable
    }

    /**
     * Loads the icon asynchronously and returns the Job so the caller can cancel it. Subclasses
     * override getIconDrawable to change only the drawable source, or override this whole method
     * as Folder does.
     */
    open fun loadIconInto(
        iconView: IconView,
        @DrawableRes fallbackIconRes: Int? = null,
    ): Job =
        CoroutinesUtils.launchMain {
            LoggingUtils.logDebug(TAG, "loadIconInto: $this")
            // Prefers the application context. The destroyed-Activity check below therefore only
            // sees an Activity when the view's applicationContext is null and its own context is
            // used.
            val context = iconView.context?.applicationContext ?: iconView.context
            if (context is Activity && context.isDestroyed) return@launchMain

            // Without any context, a given fallback is shown at once and no drawable lookup
            // happens.
            if (context == null && fallbackIconRes != null) {
                iconView.setImageResource(fallbackIconRes)
                return@launchMain
            }

            // The drawable lookup, which for apps can query PackageManager, runs inside
            // withContextIo rather than directly in the launchMain block; the view is updated
            // afterwards.
            val iconDrawable = CoroutinesUtils.withContextIo { getIconDrawable(context) }

            // The fallback is used only when no drawable was found; with no fallback, a null
            // drawable clears the view.
            if (iconDrawable == null && fallbackIconRes != null) {
                iconView.setImageResource(fallbackIconRes)
            } else {
                iconView.setImageDrawable(iconDrawable)
            }
        }

    /**
     * Precedence: explicit label, then the string for labelRes, otherwise the empty string, so the
     * result is never null.
     */
    open fun resolveLabel(context: Context): CharSequence = label ?: labelRes?.let { context.getString(it) } ?: ""

    /**
     * Uses its action string as an intent action started through ApplicationLauncher.startAction;
     * it has no package name.
     */
    class BriledorShortcut(
        val action: String,
        @StringRes override val labelRes: Int? = null,
        @DrawableRes override val iconRes: Int? = null,
        override val isFixed: Boolean = false,
        var analyticsEvent: String? = null,
    ) : Action(ActionType.BRILEDOR_SHORTCUT) {
        /**
         * Logs package_name as null, since this shortcut type has no package.
         */
        override fun launch(context: Context): Boolean {
            analyticsEvent?.let {
                Analytics.logEvent(context, it, "package_name", null, "action", action)
            }
            return ApplicationLauncher.startAction(context, action)
        }

        /**
         * Builds an Intent from the action string with the bundle's extras and starts it through
         * startIntent rather than startAction, so extras can be passed along.
         */
        fun launchWithBundle(
            context: Context,
            bundle: Bundle,
        ): Boolean {
            analyticsEvent?.let {
                Analytics.logEvent(context, it, "package_name", null, "action", action)
            }
            return ApplicationLauncher.startIntent(context, Intent(action).apply { putExtras(bundle) })
        }

        /**
         * isFavorite and hasNotification are not part of equality, so a shortcut keeps its identity when
         * it is favorited or gets a notification.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BriledorShortcut) return false

            if (action != other.action) return false
            if (labelRes != other.labelRes) return false
            if (iconRes != other.iconRes) return false
            if (isFixed != other.isFixed) return false
            if (analyticsEvent != other.analyticsEvent) return false

            return true
        }

        /**
         * Uses exactly the fields that equals compares, so equal shortcuts hash alike; a null
         * labelRes or iconRes contributes 0.
         */
        override fun hashCode(): Int {
            var result = action.hashCode()
            result = 31 * result + (labelRes ?: 0)
            result = 31 * result + (iconRes ?: 0)
            result = 31 * result + (if (isFixed) 1 else 0)
            result = 31 * result + (analyticsEvent?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "BriledorShortcut(action=$action, labelRes=$labelRes, iconRes=$iconRes, isFixed=$isFixed, " +
                "analyticsEvent=$analyticsEvent)"
    }

    /**
     * Describes an arbitrary implicit intent. Every part except the action is optional and is
     * applied to the Intent only when not null.
     */
    class AndroidShortcut(
        val action: String,
        val category: String? = null,
        val extras: Bundle? = null,
        val data: Uri? = null,
        val packageName: String? = null,
        val mimeType: String? = null,
        @StringRes override val labelRes: Int? = null,
        @DrawableRes override val iconRes: Int? = null,
        override val isFixed: Boolean = false,
        var analyticsEvent: String? = null,
    ) : Action(ActionType.ANDROID_SHORTCUT) {
        override fun launch(context: Context): Boolean {
            analyticsEvent?.let {
                Analytics.logEvent(
                    context,
                    it,
                    "package_name",
                    packageName,
                    "action",
                    action,
                    "data",
                    data?.toString(),
                )
            }
            // Each optional part below is skipped when null, so a shortcut with only an action
            // becomes a bare Intent(action).
            val intent = Intent(action)
            category?.let { intent.addCategory(it) }
            data?.let { intent.data = it }
            extras?.let { intent.putExtras(it) }
            mimeType?.let { intent.type = it }
            packageName?.let { intent.`package` = it }

            // With no category and no extras, and data that reads as a URL, domain or IP, the data
            // text goes to openViewOrLaunch and the built intent (action, mimeType, packageName)
            // is not used. A null data is tested as the text "null", because toString on a null
            // Uri? gives that text.
            return if (category == null && extras == null && data.toString().isUrlOrDomainOrIp) {
                ApplicationLauncher.openViewOrLaunch(context, data.toString())
            } else {
                ApplicationLauncher.startIntent(context, intent)
            }
        }

        /**
         * Bundle does not override equals, so extras match only when both are null or are the same
         * Bundle instance.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AndroidShortcut) return false

            if (action != other.action) return false
            if (category != other.category) return false
            if (extras != other.extras) return false
            if (data != other.data) return false
            if (packageName != other.packageName) return false
            if (mimeType != other.mimeType) return false
            if (labelRes != other.labelRes) return false
            if (iconRes != other.iconRes) return false
            if (isFixed != other.isFixed) return false
            if (analyticsEvent != other.analyticsEvent) return false

            return true
        }

        override fun hashCode(): Int {
            var result = action.hashCode()
            result = 31 * result + (category?.hashCode() ?: 0)
            result = 31 * result + (extras?.hashCode() ?: 0)
            result = 31 * result + (data?.hashCode() ?: 0)
            result = 31 * result + (packageName?.hashCode() ?: 0)
            result = 31 * result + (mimeType?.hashCode() ?: 0)
            result = 31 * result + (labelRes ?: 0)
            result = 31 * result + (iconRes ?: 0)
            result = 31 * result + (if (isFixed) 1 else 0)
            result = 31 * result + (analyticsEvent?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "AndroidShortcut(action=$action, category=$category, extras=$extras, data=$data, " +
                "packageName=$packageName, mimeType=$mimeType, labelRes=$labelRes, iconRes=$iconRes, isFixed=$isFixed, " +
                "analyticsEvent=$analyticsEvent)"
    }

    /**
     * An installed app, optionally pinned to one activity. label, labelRes and iconRes, when
     * given, override what activityInfo would provide.
     */
    class AndroidApp(
        val packageName: String,
        val activityName: String? = null,
        var activityInfo: ActivityInfo? = null,
        // Allow to override label, iconRes...
        override val label: CharSequence? = null,
        @StringRes override val labelRes: Int? = null,
        @DrawableRes override val iconRes: Int? = null,
        override val isFixed: Boolean = false,
        var analyticsEvent: String? = null,
    ) : Action(ActionType.ANDROID_APP) {
        /**
         * Separate from the base field; both getItemId and setItemId are overridden, so the base
         * adapterItemId is never used for apps.
         */
        private var adapterItemId = -1L

        override fun getItemId(): Long {
            if (adapterItemId == -1L) {
                // Static item id among languages
                adapterItemId =
                    when {
                        // With an activity name, the id is the hash of packageName followed
                        // directly by activityName, for example "a.b" and "a.b.Main" give the hash
                        // of "a.b.a.b.Main".
                        activityName != null -> AndroidUtils.getStringHash(packageName + activityName)
                        // Otherwise, when both resource ids exist, their sum is used, for example
                        // iconRes 10 and labelRes 5 give id 15; if either is missing, the id is
                        // random.
                        iconRes != null && labelRes != null -> iconRes.toLong() + labelRes
                        else -> AndroidUtils.getRandomLong()
                    }
            }
            return adapterItemId
        }

        override fun setItemId(value: Long) {
            adapterItemId = value
        }

        /**
         * Same item when label, labelRes and iconRes are the same.
         */
        override fun isSameItem(item: Item): Boolean = (item is AndroidApp) && label == item.label && labelRes == item.labelRes && iconRes == item.iconRes

        /**
         * With activityName it starts an explicit ACTION_MAIN intent for that component. Without
         * it, the package's launch intent from ApplicationLauncher is used.
         */
        override fun launch(context: Context): Boolean {
            // Log the event and parameters related
            analyticsEvent?.let {
                Analytics.logEvent(context, it, "package_name", packageName)
            }
            val intent =
                if (activityName != null) {
                    Intent(Intent.ACTION_MAIN).apply { component = ComponentName(packageName, activityName) }
                } else {
                    ApplicationLauncher.getLaunchIntent(context, packageName)
                }
            // Returns false without starting anything when no launch intent was found for the
            // package.
            return intent?.let { ApplicationLauncher.startIntent(context, it) } ?: false
        }

        override fun getIconDrawable(context: Context): Drawable? {
            // loadUnbadgedIcon only exists from API 26 (O), so older devices skip this step. On
            // API 26 and later, the unbadged activity icon wins over iconRes; below it, iconRes
            // wins and the icon loaded by loadIcon is the last resort.
            val iconDrawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activityInfo?.loadUnbadgedIcon(context.packageManager) else null
            return iconDrawable ?: super.getIconDrawable(context) ?: activityInfo?.loadIcon(context.packageManager)
        }

        /**
         * Calls getItemId, which assigns and caches an id, possibly a random one, if none was set
         * before.
         */
        override fun toString(): String =
            "AndroidApp -> adapterItemId=${getItemId()} packageName=$packageName activityName=$activityName" +
                " label=$label labelRes=$labelRes iconRes=$iconRes isFixed=$isFixed isFavorite=$isFavorite"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AndroidApp) return false

            if (packageName != other.packageName) return false
            if (activityName != other.activityName) return false
            if (activityInfo != other.activityInfo) return false
            if (label != other.label) return false
            if (labelRes != other.labelRes) return false
            if (iconRes != other.iconRes) return false
            if (isFixed != other.isFixed) return false
            if (analyticsEvent != other.analyticsEvent) return false

            return true
        }

        override fun hashCode(): Int {
            var result = packageName.hashCode()
            result = 31 * result + (activityName?.hashCode() ?: 0)
            result = 31 * result + (activityInfo?.hashCode() ?: 0)
            result = 31 * result + (label?.hashCode() ?: 0)
            result = 31 * result + (labelRes?.hashCode() ?: 0)
            result = 31 * result + (iconRes?.hashCode() ?: 0)
            result = 31 * result + (if (isFixed) 1 else 0)
            result = 31 * result + (analyticsEvent?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * A built-in shortcut whose label and icon default to those of its ManualShortcutType unless
     * given explicitly.
     */
    class ManualShortcut(
        val manualShortcutType: ManualShortcutType,
        override val isFixed: Boolean = false,
        @StringRes override val labelRes: Int = manualShortcutType.labelRes,
        @DrawableRes override val iconRes: Int = manualShortcutType.iconRes,
        var analyticsEvent: String? = null,
    ) : Action(ActionType.MANUAL_SHORTCUT) {
        private var adapterItemId = -1L

        override fun getItemId(): Long {
            if (adapterItemId == -1L) {
                // Static item id among languages
                adapterItemId = manualShortcutType.ordinal.toLong() + 900L
            }
            return adapterItemId
        }

        override fun setItemId(value: Long) {
            adapterItemId = value
        }

        /**
         * The entries' order sets their ordinals, which the item ids above depend on.
         */
        enum class ManualShortcutType(
            @StringRes val labelRes: Int,
            @DrawableRes val iconRes: Int,
        ) {
            MAILS(R.string.app_name_email, R.drawable.icon_email),
            INTERNET(R.string.app_name_browser, R.drawable.icon_browser),
            CONTACTS(R.string.app_name_contacts, R.drawable.icon_contacts),
            TORCH(R.string.shortcut_torch, R.drawable.icon_torch_off),
            SMS(R.string.app_name_sms, R.drawable.icon_sms),
            DIALER(R.string.app_name_dial, R.drawable.icon_dialer),
            PHOTO(R.string.app_name_photo_camera, R.drawable.icon_photo_camera),
            GALLERY(R.string.app_name_gallery, R.drawable.icon_gallery),
        }

        /**
         * Only CONTACTS, PHOTO, DIALER, SMS and TORCH are handled here; MAILS, INTERNET and
         * GALLERY reach the else branch and return false.
         */
        override fun launch(context: Context): Boolean {
            analyticsEvent?.let {
                Analytics.logEvent(context, it, "type", manualShortcutType.name)
            }
            return when {
                manualShortcutType == ManualShortcutType.CONTACTS -> ApplicationLauncher.openContacts(context)
                manualShortcutType == ManualShortcutType.PHOTO -> ApplicationLauncher.startCamera(context)
                manualShortcutType == ManualShortcutType.DIALER -> ApplicationLauncher.startDialer(context)
                manualShortcutType == ManualShortcutType.SMS -> ApplicationLauncher.openSms(context)
                manualShortcutType == ManualShortcutType.TORCH -> {
                    if (PermissionUtils.isPermissionGranted(
                            context,
                            android.Manifest.permission.CAMERA,
                        )
                    ) {
                        // The home page toggles the torch through this controller too, so one camera
                        // holder switches it on and off.
                        FlashlightController.getInstance().startToggleThread()
                    }
                    // Returns from launch with true whether or not the camera permission was
                    // granted; without it, the torch is not toggled.
                    return true
                }
                else -> false
            }
        }

        /**
         * TORCH always shows the icon_torch_off drawable, whatever iconRes was passed; other types
         * load iconRes through the base method.
         */
        override fun getIconDrawable(context: Context): Drawable? =
            if (manualShortcutType == ManualShortcutType.TORCH) {
                ContextCompat.getDrawable(context, R.drawable.icon_torch_off)
            } else {
                super.getIconDrawable(context)
            }

        override fun toString(): String =
            "ManualShortcut(manualShortcutType=$manualShortcutType, isFixed=$isFixed, labelRes=$labelRes, " +
                "iconRes=$iconRes, analyticsEvent=$analyticsEvent)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ManualShortcut) return false

            if (manualShortcutType != other.manualShortcutType) return false
            if (isFixed != other.isFixed) return false
            if (labelRes != other.labelRes) return false
            if (iconRes != other.iconRes) return false
            if (analyticsEvent != other.analyticsEvent) return false

            return true
        }

        override fun hashCode(): Int {
            var result = manualShortcutType.hashCode()
            result = 31 * result + (if (isFixed) 1 else 0)
            result = 31 * result + labelRes
            result = 31 * result + iconRes
            result = 31 * result + (analyticsEvent?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Groups actions under one icon. It has no derived id, and its label, icon and fixed state can
     * be set after creation.
     */
    class Folder protected constructor() : Action(ActionType.FOLDER) {
        /**
         * Must be assigned before isSameItem, equals, hashCode, toString or icon creation reads
         * it; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var actions: List<Action>
        /**
         * Starts at 0 and is never derived; it only changes through setItemId.
         */
        private var folderItemId: Long = 0
        override fun getItemId(): Long = folderItemId
        override fun setItemId(value: Long) {
            folderItemId = value
        }
        /**
         * These overrides are vars, unlike the base vals, so they can be changed after the folder
         * is built.
         */
        override var labelRes: Int? = null
        override var iconRes: Int? = null
        override var isFixed = false
        var analyticsEvent: String? = null

        /**
         * Matches another folder by its contained actions, through areItemsAndContentsSame, rather
         * than by item id.
         */
        override fun isSameItem(item: Item): Boolean = (item is Folder) && item.actions.areItemsAndContentsSame(actions)

        override fun launch(context: Context): Boolean = false

        /**
         * Builds the folder bitmap from its actions inside launchIo and sets it in a
         * withContextMain block. fallbackIconRes is ignored, and there is no context or
         * destroyed-Activity check here.
         */
        override fun loadIconInto(
            iconView: IconView,
            @DrawableRes fallbackIconRes: Int?,
        ): Job =
            CoroutinesUtils.launchIo {
                val icon = FolderIcon.createFolderIcon(iconView.context, this@Folder)

                CoroutinesUtils.withContextMain {
                    iconView.setImageBitmap(icon)
                }
            }

        /**
         * Always null, so the base icon path yields nothing for folders; their icon comes only
         * from loadIconInto.
         */
        override fun getIconDrawable(context: Context): Drawable? = null

        override fun toString(): String =
            "Folder(actions=$actions, adapterItemId=${getItemId()}, labelRes=$labelRes, iconRes=$iconRes, " +
                "isFixed=$isFixed, analyticsEvent=$analyticsEvent)"

        /**
         * Compares the actions list element by element using each action's equals, and also
         * compares the assigned item id.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Folder) return false

            if (actions != other.actions) return false
            if (getItemId() != other.getItemId()) return false
            if (labelRes != other.labelRes) return false
            if (iconRes != other.iconRes) return false
            if (isFixed != other.isFixed) return false
            if (analyticsEvent != other.analyticsEvent) return false

            return true
        }

        override fun hashCode(): Int {
            var result = actions.hashCode()
            result = 31 * result + getItemId().hashCode()
            result = 31 * result + (labelRes ?: 0)
            result = 31 * result + (iconRes ?: 0)
            result = 31 * result + (if (isFixed) 1 else 0)
            result = 31 * result + (analyticsEvent?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Lets a caller route an action, with an optional payload, to whatever handles it, and report
     * whether it started.
     */
    interface Launcher {
        /**
         * @param action the action to launch
         * @param data information to pass to the receiver
         * @return true if the action is launched, false otherwise.
         */
        fun launch(
            action: Action,
            data: Any? = null,
        ): Boolean
    }

    companion object {
        /**
         * Tag for the debug log written at the start of loadIconInto.
         */
        private const val TAG = "Action"
    }
}
