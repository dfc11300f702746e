package app.launcher.sharing2

import android.Manifest
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.contacts.list.view.ContactNameFormat
import com.briledor.android.launcher.R
import com.briledor.android.launcher.contacts.ContactListActivity
import com.briledor.android.modules.contacts.ui.list.v2.fragment.ContactsListFragment
import host.phone.ContactsProvider
import host.tablet.TabletLauncherSharingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LauncherServiceConnectionTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun addContact(given: String, family: String, accountType: String, accountName: String?) {
        val raw = app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
            put(RawContacts.ACCOUNT_TYPE, accountType); put(RawContacts.ACCOUNT_NAME, accountName)
        })!!
        app.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, raw.lastPathSegment!!.toLong()); put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
            put(StructuredName.GIVEN_NAME, given); put(StructuredName.FAMILY_NAME, family)
        })
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun contactsListOnATabletReadsTheTabletLaunchersSettings() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        addContact("Anne", "Martin", "vnd.sec.contact.phone", null)
        addContact("Bob", "Abel", "com.google", "me@example.org")

        // The tablet launcher is installed; its sharing service shows the phone's own contacts by last name.
        val tabletLauncher = "com.briledor.android.tablet.launcher"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = tabletLauncher
            applicationInfo = ApplicationInfo().apply { packageName = tabletLauncher; enabled = true }
        })
        val service = ComponentName(tabletLauncher, "com.briledor.android.launcher.services.BriledorTabletLauncherSharingService")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service,
            TabletLauncherSharingService(listOf("vnd.sec.contact.phone"), "last_name_first"))

        val activity = Robolectric.buildActivity(ContactListActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end && !texts(activity.window.decorView).joinToString().contains("Martin")) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val list = activity.supportFragmentManager.findFragmentById(R.id.contactListActivityFragmentContainerView) as ContactsListFragment
        assertEquals(ContactNameFormat.LastName, list.contactNameFormat)
        val shown = texts(activity.window.decorView).joinToString()
        assertTrue(shown, shown.contains("Martin"))
        assertFalse(shown, shown.contains("Abel"))
    }
}
