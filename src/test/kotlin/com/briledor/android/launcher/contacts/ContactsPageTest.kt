/*
 * Drives the home screen's contacts page against a contacts provider that is filled before each
 * test. It covers the sorted list, the favourites, the letter bar and search; the permission
 * prompt and its error state; starring with the heart and the refusal for SIM contacts; the add
 * button's intent; and a row's details intent next to the standalone contacts screen. Each test
 * grants permissions, or grants none, and then builds HomeActivity through startContactsPage, so
 * the preferences written in the setup are in place when the page loads. The view properties are
 * getters, so each read looks the views up again in the activity held by the current controller.
 */
package com.briledor.android.launcher.contacts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.launcher.favorites.PreferencesHelper
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.launcher.R
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import contacts.accounts.preferences.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.CONTACTS_PERMISSIONS
import testsupport.GOOGLE
import testsupport.addContact
import testsupport.idle
import testsupport.installApp
import testsupport.isStarred
import testsupport.itemAt
import testsupport.label
import testsupport.phoneProviders
import testsupport.rowAt
import testsupport.rowLabels
import testsupport.texts
import testsupport.touchLetter
import testsupport.waitUntil
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ContactsPageTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * controller is only assigned in startContactsPage, so reading any of these getters before
     * that call throws an uninitialized lateinit error.
     */
    private val activity get() = controller.get()
    private val page get() = activity.findViewById<View>(R.id.homeContactsFragmentContainerView)
    private val list get() = page.findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
    /**
     * Position 0 of the list holds the favourites grid; the !! fails the test at once if that item
     * is not there.
     */
    private val favouriteLabels get() = texts(itemAt(list, 0)!!, R.id.labelGridFavoriteContactItemContactIconView)

    /**
     * Provider ids returned by addContact, kept so a test can check Anne's and Simon's starred
     * flag in the provider rather than through the UI.
     */
    private var anne = 0L
    private var simon = 0L

    @Before
    fun phoneWithContacts() {
        phoneProviders()
        // Eleven contacts in three accounts: the default one, a SIM account and a work account
        // that the preferences below leave out. Émile and the work contact start starred.
        addContact("Émile", "Zola", starred = true)
        anne = addContact("Anne", "Martin")
        addContact("Bob", "Abel")
        (1..6).forEach { addContact("Paul", "Dupont$it") }
        simon = addContact("Simon", "Sim", account = "USIM:vnd.sec.contact.sim")
        // Starred but in an account outside the displayed set, so it must show up neither among
        // the rows nor among the favourites.
        addContact("Hidden", "Worker", account = "work:com.example.work", starred = true)
        // The launcher's preferences: last name first, two of the three accounts shown.
        app.getSharedPreferences(app.getString(R.string.preferences_file_name), 0).edit()
            .putString(app.getString(R.string.preferences_name_format_key), app.resources.getStringArray(R.array.preferences_name_format_data)[1])
            .putStringSet(app.getString(R.string.preferences_displayed_contact_accounts_key), setOf(GOOGLE, "USIM:vnd.sec.contact.sim"))
            .commit()
        // commit() rather than apply() writes synchronously, so the preferences bundle read here
        // already holds the name format and accounts set just above when it is passed to the
        // contacts module's PreferencesManager.
        PreferencesManager.parseAndSavePreferences(app, PreferencesHelper.getInstance(app).preferencesBundle)
    }

    private fun startContactsPage(vararg permissions: String) {
        // Permissions are granted before the activity is set up, so the page sees them on its
        // first load; with none passed, nothing is granted and the page has to ask.
        shadowOf(app).grantPermissions(*permissions)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Page 0 of the home pager holds the contacts fragment container that the page getter
        // reads.
        activity.findViewById<ViewPager>(R.id.activity_home_viewpager).currentItem = 0
        idle()
    }

    /**
     * Walks the adapter positions in order and returns the first row whose label equals name;
     * positions where rowAt gives null are skipped, and firstNotNullOf throws
     * NoSuchElementException when no row matches.
     */
    private fun rowOf(name: String) = (0 until list.adapter!!.itemCount).firstNotNullOf { rowAt(list, it)?.takeIf { row -> label(row) == name } }

    @Test
    fun contactsPageListsTheDisplayedAccountsSortedWithFavouritesLettersAndSearch() {
        startContactsPage(*CONTACTS_PERMISSIONS)
        // Waits for more than one item rather than for a non-empty adapter, so a list holding just
        // one item does not count as loaded.
        waitUntil { list.adapter!!.itemCount > 1 }

        // Last name first, sorted; the account that is not displayed is left out.
        assertEquals(listOf("Abel, Bob") + (1..6).map { "Dupont$it, Paul" } + listOf("Martin, Anne", "Sim, Simon", "Zola, Émile"), rowLabels(list))
        assertEquals(listOf("Zola, Émile"), favouriteLabels)

        // The A-Z bar: touching Z brings Zola's row into view.
        touchLetter(page.findViewById<BriledorScrollBar>(R.id.contactsMainBriledorScrollBar), "Z")
        // Zola is the final row, so after the scroll it is expected at the bottom of the screen,
        // which is why the last visible position is the one checked.
        val last = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        assertEquals("Zola, Émile", label(list.layoutManager!!.findViewByPosition(last)!!))

        // The search ignores accents and case; no match shows the empty state.
        val search = page.findViewById<EditText>(R.id.textSearchBarTextView)
        // Upper-case, unaccented "EMILE" must match "Émile". waitUntil is used because the
        // filtered list arrives after setText returns.
        search.setText("EMILE")
        waitUntil { rowLabels(list) == listOf("Zola, Émile") }
        search.setText("xyz")
        waitUntil { texts(page).contains(app.getString(R.string.contacts_module_error_no_contacts_found)) }
        // The rows are gone as well, so the empty state replaces the list rather than sitting
        // above stale rows.
        assertEquals(emptyList<String>(), rowLabels(list))
    }

    /** The user answers the system's permission prompt, which Android then reports to the activity. */
    private fun answerPermissionPrompt(grant: Boolean) {
        // The prompt shows up as a started activity whose intent carries the requested names in
        // the platform's request-permissions extra. The same extra, together with a results array,
        // is handed back to the activity as the prompt's result.
        val prompt = shadowOf(app).nextStartedActivity
        val names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertTrue(names.contains(Manifest.permission.READ_CONTACTS))
        // Granting in the shadow before the result is delivered means checkSelfPermission already
        // agrees with what the result reports.
        if (grant) shadowOf(app).grantPermissions(*names)
        // A first refusal lets the app ask again.
        else names.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // RESULT_OK is returned whether or not access is granted; the outcome of each permission
        // travels in the results array, with one entry per requested name, all granted or all
        // denied.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
        idle()
    }

    @Test
    fun withoutContactsPermissionThePageAsksForItAndShowsTheErrorUntilGranted() {
        // With nothing granted, building the page sends the request itself, which
        // answerPermissionPrompt then reads from the started activities.
        startContactsPage()
        answerPermissionPrompt(grant = false)

        // Back on the page, the error state asks to authorize, and its button asks again.
        controller.pause().resume()
        waitUntil { texts(page).contains(app.getString(R.string.contacts_app_error_no_permissions)) }
        page.findViewById<View>(R.id.retryButton).performClick()
        idle()
        answerPermissionPrompt(grant = true)
        // After the second answer grants access, the list loads and the error text must be gone
        // from the page.
        waitUntil { list.adapter!!.itemCount > 1 }
        assertFalse(texts(page).contains(app.getString(R.string.contacts_app_error_no_permissions)))
    }

    @Test
    fun theHeartStarsAContactAndRefusesSimContacts() {
        startContactsPage(*CONTACTS_PERMISSIONS)
        waitUntil { list.adapter!!.itemCount > 1 }

        // Anne starts unstarred; the click has to set the starred flag in the provider, read
        // through her saved id.
        rowOf("Martin, Anne").findViewById<View>(R.id.heartLineContactItemImageView).performClick()
        waitUntil { isStarred(anne) }
        // Favourites come out in the same surname order as the list, Martin before Zola.
        waitUntil { favouriteLabels == listOf("Martin, Anne", "Zola, Émile") }

        // Also on a phone set to Turkish, whose lower case of "USIM" has a dotless i.
        Locale.setDefault(Locale("tr", "TR"))
        rowOf("Sim, Simon").findViewById<View>(R.id.heartLineContactItemImageView).performClick()
        idle()
        // The refusal appears as a dialog, whose message is searched for among its decor view's
        // texts, and Simon stays unstarred in the provider.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView)
            .contains(app.getString(R.string.contacts_cannot_add_sim_contact_as_favorite_popup_message)))
        assertFalse(isStarred(simon))
    }

    @Test
    fun theAddButtonSendsTheCreateContactIntent() {
        startContactsPage(*CONTACTS_PERMISSIONS)
        // A phone whose contacts app creates contacts; intents nothing handles fail as on a phone.
        installApp("com.android.contacts", activity = "com.android.contacts.Editor", launcher = false,
            filters = arrayOf(IntentFilter(Intent.ACTION_INSERT, "vnd.android.cursor.dir/contact")))
        // With checkActivities(true), startActivity throws for an intent that no activity matches,
        // so the click only succeeds because the insert intent resolves to the editor installed
        // just above.
        shadowOf(app).checkActivities(true)
        page.findViewById<View>(R.id.searchBarAdditionalIconButton).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        // The action and MIME type must match the editor's filter exactly, or the start would have
        // thrown.
        assertEquals("vnd.android.cursor.dir/contact", intent.type)
    }

    @Test
    fun aRowOpensTheContactDetailsAndTheContactsScreenShowsTheSameList() {
        startContactsPage(*CONTACTS_PERMISSIONS)
        waitUntil { list.adapter!!.itemCount > 1 }
        rowOf("Martin, Anne").performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals("com.briledor.android.launcher.START_CONTACT_DETAILS", details.action)
        // The contact id travels as a long extra named contactId; 0 is only the fallback read when
        // the extra is missing.
        assertEquals(anne, details.getLongExtra("contactId", 0))

        // The standalone contacts screen is started from its action intent alone and must list the
        // same contacts in the same order, starting with Bob Abel.
        val screen = Robolectric.buildActivity(ContactListActivity::class.java, Intent("com.briledor.android.launcher.START_CONTACTS")).setup().get()
        val screenList = screen.findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        waitUntil { screenList.adapter!!.itemCount > 1 }
        // The action also has to resolve through the package manager, so an implicit intent with
        // no component reaches this screen.
        assertNotNull(app.packageManager.resolveActivity(Intent("com.briledor.android.launcher.START_CONTACTS"), 0))
        assertEquals("Abel, Bob", rowLabels(screenList).first())
    }
}
