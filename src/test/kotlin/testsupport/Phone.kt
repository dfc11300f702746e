package testsupport

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Notification
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.SyncAdapterType
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.service.notification.StatusBarNotification
import androidx.lifecycle.ViewModelProvider
import app.launcher.favorites2.FavoriteAppsManager
import host.phone.CallLogProvider
import host.phone.ContactsProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowNetworkCapabilities

private val app get() = RuntimeEnvironment.getApplication()

val CONTACTS_PERMISSIONS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

/**
 * The phone's contacts and call-log providers (the stand-ins), the Google account signed in on it
 * whose contacts it syncs, and the [permissions] its user granted.
 */
fun phoneProviders(vararg permissions: String) {
    // androidx's view model factory keeps in a static the first test's Application; a phone has one.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
    Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
    val (name, type) = GOOGLE.split(":")
    ShadowContentResolver.setSyncAdapterTypes(arrayOf(SyncAdapterType(ContactsContract.AUTHORITY, type, true, true)))
    shadowOf(AccountManager.get(app)).addAccount(Account(name, type))
    shadowOf(app).grantPermissions(*permissions)
}

/** The default network has internet. */
fun internet() {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
}

/** Installs package [pkg], enabled. */
fun installPackage(pkg: String, label: String? = null): ApplicationInfo {
    val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = ApplicationInfo.FLAG_INSTALLED; enabled = true }
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
    return info
}

/**
 * Installs an app as a phone's package manager reports it: its [activity], labelled [label], starts
 * from the launcher when [launcher] is set, and answers the [filters] as a default activity.
 */
fun installApp(pkg: String, label: String? = null, activity: String = "$pkg.Main", launcher: Boolean = true, vararg filters: IntentFilter): ComponentName {
    val info = installPackage(pkg, label)
    val component = ComponentName(pkg, activity)
    shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
        packageName = pkg; name = activity; nonLocalizedLabel = label; applicationInfo = info; exported = true; enabled = true
    })
    if (launcher) shadowOf(app.packageManager).addIntentFilterForActivity(component,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER); addCategory(Intent.CATEGORY_DEFAULT) })
    filters.forEach { shadowOf(app.packageManager).addIntentFilterForActivity(component, it.apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
    return component
}

const val GOOGLE = "me@example.org:com.google"

/**
 * Inserts a contact as a contacts app does: a raw contact of an account ("name:type", no name
 * before the colon for a phone's own account; none at all for null), then its name and data
 * [rows]; returns its id.
 */
fun addContact(given: String, family: String? = null, account: String? = GOOGLE, starred: Boolean = false, vararg rows: ContentValues): Long {
    val id = app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
        account?.split(":")?.let { (name, type) -> put(RawContacts.ACCOUNT_NAME, name.ifEmpty { null }); put(RawContacts.ACCOUNT_TYPE, type) }
        put(RawContacts.STARRED, if (starred) 1 else 0)
    })!!.lastPathSegment!!.toLong()
    (listOf(dataRow(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME to given, StructuredName.FAMILY_NAME to family)) + rows).forEach {
        app.contentResolver.insert(Data.CONTENT_URI, ContentValues(it).apply { put(Data.RAW_CONTACT_ID, id) })
    }
    return id
}

/** A data row of [mimeType]; null values are left out. */
fun dataRow(mimeType: String, vararg values: Pair<String, Any?>) = ContentValues().apply {
    put(Data.MIMETYPE, mimeType)
    values.forEach { (key, value) ->
        when (value) { null -> Unit; is Int -> put(key, value); is ByteArray -> put(key, value); else -> put(key, value.toString()) }
    }
}

fun phone(number: String) = dataRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to number, Phone.TYPE to Phone.TYPE_MOBILE)

fun isStarred(id: Long) = app.contentResolver.query(Contacts.CONTENT_URI, arrayOf(Contacts.STARRED), "_id=?", arrayOf("$id"), null)!!
    .use { it.moveToFirst() && it.getInt(0) == 1 }

/** FavoriteAppsManager is an object that outlives each test's application: start it again from an empty store, as on a first run. */
fun startFavoritesAsOnFirstRun() {
    FavoriteAppsManager.favorites.clear()
    FavoriteAppsManager.getPreferences(app).edit().clear().commit()
    FavoriteAppsManager.load(app)
}

/** A notification of app [pkg], as the system hands it to a notification listener. */
fun notification(pkg: String) = StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, Notification(), Process.myUserHandle(), null, 0L)
