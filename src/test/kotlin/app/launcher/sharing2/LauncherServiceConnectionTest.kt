/*
 * Drives LauncherServiceConnection against a TabletLauncherSharingService instance that
 * Robolectric returns for any bind to a given component. The first test runs the contacts list
 * activity in a tablet-sized configuration and expects it to take the service's last-name-first
 * format and its account filter. The second binds three connections and checks that unbind
 * releases each of them exactly once, whether it was unbound before connecting, after the service
 * dropped, or twice after connecting.
 */
package app.launcher.sharing2

import android.content.ComponentName
import android.content.Intent
import app.contacts.list.view.ContactNameFormat
import com.briledor.android.launcher.R
import com.briledor.android.launcher.contacts.ContactListActivity
import com.briledor.android.modules.contacts.ui.list.v2.fragment.ContactsListFragment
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
import testsupport.CONTACTS_PERMISSIONS
import testsupport.addContact
import testsupport.idle
import testsupport.installPackage
import testsupport.phoneProviders
import testsupport.texts
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class LauncherServiceConnectionTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "sw600dp")
    fun contactsListOnATabletReadsTheTabletLaunchersSettings() {
        phoneProviders(*CONTACTS_PERMISSIONS)
        // The first contact has an account set and the second has none; the service below lists
        // one account type, and the test expects only the first contact to be shown.
        addContact("Anne", "Martin", account = ":vnd.sec.contact.phone")
        addContact("Bob", "Abel")

        // The tablet launcher is installed; its sharing service shows the phone's own contacts by last name.
        val tabletLauncher = "com.briledor.android.tablet.launcher"
        installPackage(tabletLauncher)
        val service = ComponentName(tabletLauncher, "com.briledor.android.launcher.services.BriledorTabletLauncherSharingService")
        // Robolectric hands this object to any bindService call whose intent names the component,
        // so the installed package needs no real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service,
            TabletLauncherSharingService(listOf("vnd.sec.contact.phone"), "last_name_first"))

        val activity = Robolectric.buildActivity(ContactListActivity::class.java).setup().get()
        // The list fills after setup returns, so the test polls the window's texts for up to 5000
        // ms until the account contact's name appears.
        waitUntil(millis = 5000) { texts(activity.window.decorView).joinToString().contains("Martin") }
        val list = activity.supportFragmentManager.findFragmentById(R.id.contactListActivityFragmentContainerView) as ContactsListFragment
        // The service's "last_name_first" setting is expected to appear as
        // ContactNameFormat.LastName on the list fragment.
        assertEquals(ContactNameFormat.LastName, list.contactNameFormat)
        val shown = texts(activity.window.decorView).joinToString()
        // The shown text is passed as the failure message, so a failing run prints what the window
        // contained.
        assertFalse(shown, shown.contains("Abel"))
    }

    @Test
    fun unbindReleasesEachBindingOnceWhetherConnectedOrNot() {
        val service = ComponentName("com.briledor.android.tablet.launcher", "com.briledor.android.launcher.services.BriledorTabletLauncherSharingService")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service,
            TabletLauncherSharingService(emptyList(), "first_name_first"))
        // Three separate connections, destructured from one list, so that each one goes through a
        // different unbind path.
        val (early, dropped, connected) = List(3) { LauncherServiceConnection(null) }
        // bind is expected to return true for each connection, because the shadow resolves the
        // component.
        listOf(early, dropped, connected).forEach { assertTrue(LauncherServiceConnection.bind(app, it)) }

        // Unbound before its connection arrives; unbound after the service went away; unbound twice once connected.
        LauncherServiceConnection.unbind(app, early)
        // idle lets the pending connection callbacks run for the bindings that are still open.
        idle()
        // dropped is told the service went away, as Android does when the service process dies,
        // before it is unbound.
        dropped.onServiceDisconnected(service)
        LauncherServiceConnection.unbind(app, dropped)
        LauncherServiceConnection.unbind(app, connected)
        // The second unbind of an already released connection must not reach the context again.
        LauncherServiceConnection.unbind(app, connected)
        // The shadow records unbindService calls in order, so this list shows exactly one release
        // for each connection and no duplicates.
        assertEquals(listOf(early, dropped, connected), shadowOf(app).unboundServiceConnections)
        // No binding may be left open after the three unbinds.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }
}
