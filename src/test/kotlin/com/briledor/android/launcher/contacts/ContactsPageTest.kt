package com.briledor.android.launcher.contacts

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.contacts.favorites.view.FavoriteContactLineItemView
import app.launcher.favorites.PreferencesHelper
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.launcher.R
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import contacts.accounts.preferences.PreferencesManager
import host.phone.ContactsProvider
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

@RunWith(RobolectricTestRunner::class)
class ContactsPageTest {

    companion object {
        const val GOOGLE = "me@example.org:com.google"

        /** Inserts a contact as a contacts app does: a raw contact of an account ("name:type"), then its data rows. */
        fun addContact(given: String, family: String, account: String = GOOGLE, starred: Boolean = false, vararg rows: ContentValues): Long {
            val resolver = RuntimeEnvironment.getApplication().contentResolver
            val (name, type) = account.split(":")
            val id = resolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
                put(RawContacts.ACCOUNT_NAME, name); put(RawContacts.ACCOUNT_TYPE, type); put(RawContacts.STARRED, if (starred) 1 else 0)
            })!!.lastPathSegment!!.toLong()
            (listOf(row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME to given, StructuredName.FAMILY_NAME to family)) + rows).forEach {
                resolver.insert(Data.CONTENT_URI, ContentValues(it).apply { put(Data.RAW_CONTACT_ID, id) })
            }
            return id
        }

        fun row(mimeType: String, vararg values: Pair<String, Any>) = ContentValues().apply {
            put(Data.MIMETYPE, mimeType)
            values.forEach { (key, value) -> if (value is Int) put(key, value) else put(key, value.toString()) }
        }

        /** Runs the main looper until [done], while background loads go on. */
        fun waitFor(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", done())
        }

        /** The texts shown in [view], only those of the views of [id] when it is given. */
        fun texts(view: View, id: Int = 0): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> if (id == 0 || view.id == id) listOf(view.text.toString()) else emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
            else -> emptyList()
        }

        /** The list item at [position], scrolled into view and laid out. */
        fun itemAt(list: RecyclerView, position: Int): View? {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            return list.layoutManager!!.findViewByPosition(position)
        }

        fun rowAt(list: RecyclerView, position: Int) = itemAt(list, position) as? FavoriteContactLineItemView

        fun label(row: View) = row.findViewById<TextView>(R.id.labelLineContactItemView).text.toString()

        /** The labels of the list rows, in order, scrolling through the whole list. */
        fun rowLabels(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull { rowAt(list, it)?.let(::label) }

        fun isStarred(id: Long) = RuntimeEnvironment.getApplication().contentResolver
            .query(Contacts.CONTENT_URI, arrayOf(Contacts.STARRED), "_id=?", arrayOf("$id"), null)!!
            .use { it.moveToFirst() && it.getInt(0) == 1 }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HomeActivity>
    private val activity get() = controller.get()
    private val page get() = activity.findViewById<View>(R.id.homeContactsFragmentContainerView)
    private val list get() = page.findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
    private val favouriteLabels get() = texts(itemAt(list, 0)!!, R.id.labelGridFavoriteContactItemContactIconView)

    private var anne = 0L
    private var simon = 0L

    @Before
    fun phoneWithContacts() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        addContact("Émile", "Zola", starred = true)
        anne = addContact("Anne", "Martin")
        addContact("Bob", "Abel")
        (1..6).forEach { addContact("Paul", "Dupont$it") }
        simon = addContact("Simon", "Sim", account = "USIM:vnd.sec.contact.sim")
        addContact("Hidden", "Worker", account = "work:com.example.work", starred = true)
        // The launcher's preferences: last name first, two of the three accounts shown.
        app.getSharedPreferences(app.getString(R.string.preferences_file_name), 0).edit()
            .putString(app.getString(R.string.preferences_name_format_key), app.resources.getStringArray(R.array.preferences_name_format_data)[1])
            .putStringSet(app.getString(R.string.preferences_displayed_contact_accounts_key), setOf(GOOGLE, "USIM:vnd.sec.contact.sim"))
            .commit()
        PreferencesManager.parseAndSavePreferences(app, PreferencesHelper.getInstance(app).preferencesBundle)
    }

    private fun startContactsPage(vararg permissions: String) {
        shadowOf(app).grantPermissions(*permissions)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity.findViewById<ViewPager>(R.id.activity_home_viewpager).currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rowOf(name: String) = (0 until list.adapter!!.itemCount).firstNotNullOf { rowAt(list, it)?.takeIf { row -> label(row) == name } }

    @Test
    fun contactsPageListsTheDisplayedAccountsSortedWithFavouritesLettersAndSearch() {
        startContactsPage(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        waitFor { list.adapter!!.itemCount > 1 }

        // Last name first, sorted; the account that is not displayed is left out.
        assertEquals(listOf("Abel, Bob") + (1..6).map { "Dupont$it, Paul" } + listOf("Martin, Anne", "Sim, Simon", "Zola, Émile"), rowLabels(list))
        assertEquals(listOf("Zola, Émile"), favouriteLabels)

        // The A-Z bar: touching Z brings Zola's row into view.
        val bar = page.findViewById<BriledorScrollBar>(R.id.contactsMainBriledorScrollBar)
        val letters = bar.getChildAt(0) as ViewGroup
        val z = (0 until letters.childCount).map { letters.getChildAt(it) as TextView }.first { it.text == "Z" }
        val at = IntArray(2).also { z.getLocationOnScreen(it) }
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at[0] + 1f, at[1] + 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val last = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        assertEquals("Zola, Émile", label(list.layoutManager!!.findViewByPosition(last)!!))

        // The search ignores accents and case; no match shows the empty state.
        val search = page.findViewById<EditText>(R.id.textSearchBarTextView)
        search.setText("EMILE")
        waitFor { rowLabels(list) == listOf("Zola, Émile") }
        search.setText("xyz")
        waitFor { texts(page).contains(app.getString(R.string.contacts_module_error_no_contacts_found)) }
        assertEquals(emptyList<String>(), rowLabels(list))
    }

    /** The user answers the system's permission prompt, which Android then reports to the activity. */
    private fun answerPermissionPrompt(grant: Boolean) {
        val prompt = shadowOf(app).nextStartedActivity
        val names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertTrue(names.contains(Manifest.permission.READ_CONTACTS))
        if (grant) shadowOf(app).grantPermissions(*names)
        // A first refusal lets the app ask again.
        else names.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutContactsPermissionThePageAsksForItAndShowsTheErrorUntilGranted() {
        startContactsPage()
        answerPermissionPrompt(grant = false)

        // Back on the page, the error state asks to authorize, and its button asks again.
        controller.pause().resume()
        waitFor { texts(page).contains(app.getString(R.string.contacts_app_error_no_permissions)) }
        page.findViewById<View>(R.id.retryButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answerPermissionPrompt(grant = true)
        waitFor { list.adapter!!.itemCount > 1 }
        assertFalse(texts(page).contains(app.getString(R.string.contacts_app_error_no_permissions)))
    }

    @Test
    fun theHeartStarsAContactAndRefusesSimContacts() {
        startContactsPage(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        waitFor { list.adapter!!.itemCount > 1 }

        rowOf("Martin, Anne").findViewById<View>(R.id.heartLineContactItemImageView).performClick()
        waitFor { isStarred(anne) }
        waitFor { favouriteLabels == listOf("Martin, Anne", "Zola, Émile") }

        rowOf("Sim, Simon").findViewById<View>(R.id.heartLineContactItemImageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView)
            .contains(app.getString(R.string.contacts_cannot_add_sim_contact_as_favorite_popup_message)))
        assertFalse(isStarred(simon))
    }

    @Test
    fun theAddButtonSendsTheCreateContactIntent() {
        startContactsPage(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // A phone whose contacts app creates contacts; intents nothing handles fail as on a phone.
        val contactsApp = ComponentName("com.android.contacts", "com.android.contacts.Editor")
        shadowOf(app.packageManager).addActivityIfNotPresent(contactsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(contactsApp, IntentFilter(Intent.ACTION_INSERT, "vnd.android.cursor.dir/contact").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shadowOf(app).checkActivities(true)
        page.findViewById<View>(R.id.searchBarAdditionalIconButton).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("vnd.android.cursor.dir/contact", intent.type)
    }

    @Test
    fun aRowOpensTheContactDetailsAndTheContactsScreenShowsTheSameList() {
        startContactsPage(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        waitFor { list.adapter!!.itemCount > 1 }
        rowOf("Martin, Anne").performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals("com.briledor.android.launcher.START_CONTACT_DETAILS", details.action)
        assertEquals(anne, details.getLongExtra("contactId", 0))

        val screen = Robolectric.buildActivity(ContactListActivity::class.java, Intent("com.briledor.android.launcher.START_CONTACTS")).setup().get()
        val screenList = screen.findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        waitFor { screenList.adapter!!.itemCount > 1 }
        assertNotNull(app.packageManager.resolveActivity(Intent("com.briledor.android.launcher.START_CONTACTS"), 0))
        assertEquals("Abel, Bob", rowLabels(screenList).first())
    }
}
