/*
 * Drives the dialer program's call-log tab over rows written into the phone's call-log and
 * contacts providers. DialerActivity is opened with a VIEW intent of the call log's content type.
 * Each test seeds Calls rows with addCall, opens the activity and waits on the texts under
 * callLogsRecyclerView. It then checks the rendered list, the intents that taps start, and the
 * provider rows read back by calls(). setUp must run before open(), so the activity skips the
 * onboarding gate. The tall h1400dp screen gives the seeded rows room to be laid out and found.
 */
package com.briledor.android.modules.dialer.calllogs2

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.provider.CallLog.Calls
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.RawContacts
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.calllog.adapter.AggregatedCallLogView
import app.calllog.adapter.DateItemView
import app.calllog.adapter.LoadMoreItemView
import com.briledor.android.launcher.R
import com.briledor.android.modules.dialer.DialerActivity
import com.briledor.android.modules.dialer.DialerTestRunner
import dialer.preferences.OnBoardingPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testsupport.addContact
import testsupport.dataRow
import testsupport.idle
import testsupport.phone
import testsupport.phoneProviders
import testsupport.texts
import testsupport.waitUntil
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

/** The call-log tab of the dialer program, opened as the phone opens it, over the phone's call log. */
@RunWith(DialerTestRunner::class)
@Config(qualifiers = "h1400dp")
class CallLogsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // No permissions are passed here; each test grants REQUIRED_PERMISSIONS itself, except the
        // first, which checks the request before granting.
        phoneProviders()
        // Past the dialer's onboarding gate, as the onboarding records it.
        OnBoardingPreferences.setValidated(app)
    }

    /**
     * Builds a time at minute 5 of the given hour, daysAgo days back, in the default time zone.
     * For example, date(20, 8) is 08:05 twenty days ago, which a row shows as "(08:05)".
     */
    private fun date(daysAgo: Int, hour: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 5)
    }.timeInMillis

    /**
     * The defaults give an incoming, read call today at 10:05 with no cached name. A null name is
     * stored as a null CACHED_NAME.
     */
    private fun addCall(number: String, type: Int = Calls.INCOMING_TYPE, daysAgo: Int = 0, hour: Int = 10, isRead: Int = 1, name: String? = null) {
        app.contentResolver.insert(Calls.CONTENT_URI, ContentValues().apply {
            put(Calls.NUMBER, number); put(Calls.TYPE, type); put(Calls.DATE, date(daysAgo, hour))
            put(Calls.IS_READ, isRead); put(Calls.CACHED_NAME, name)
        })
    }

    /** The call log's rows, newest first, as "number read name photo". */
    private fun calls(): List<String> =
        app.contentResolver.query(Calls.CONTENT_URI, arrayOf("number", "is_read", "name", "photo_uri"), null, null, "date DESC")!!.use {
            // getString gives null for a null column, which the template prints as "null". So
            // "0622222222 1 null null" is a read call with neither a name nor a photo.
            generateSequence { if (it.moveToNext()) "${it.getString(0)} ${it.getInt(1)} ${it.getString(2)} ${it.getString(3)}" else null }.toList()
        }

    /**
     * setup() runs create, start and resume, so the tab starts its first load here.
     */
    private fun open(): ActivityController<DialerActivity> =
        Robolectric.buildActivity(DialerActivity::class.java, Intent(Intent.ACTION_VIEW).setType(Calls.CONTENT_TYPE)).setup()

    private fun shown(c: ActivityController<DialerActivity>) = texts(c.get().findViewById(R.id.callLogsRecyclerView))

    /** The shown row (or header) of this type that holds this text. */
    private fun <T : View> row(c: ActivityController<DialerActivity>, type: Class<T>, text: String): T {
        // Does a depth-first search for the first shown view of the class whose texts include the
        // text. A day header and a row can hold the same text, so the class keeps them apart. If
        // nothing matches, cast returns null and the !! fails the test at once.
        fun find(v: View): View? = if (type.isInstance(v) && v.isShown && text in texts(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return type.cast(find(c.get().findViewById(R.id.callLogsRecyclerView)))!!
    }

    private fun row(c: ActivityController<DialerActivity>, label: String) = row(c, AggregatedCallLogView::class.java, label)

    /**
     * As the delete test shows, this icon is the add-contact button in normal mode and the trash
     * button in delete mode.
     */
    private fun endIcon(c: ActivityController<DialerActivity>, label: String) =
        row(c, label).findViewById<ImageView>(R.id.endIconCallLogAggregatedImageView)

    /**
     * The delete-mode toggle of a day header.
     */
    private fun headerIcon(c: ActivityController<DialerActivity>, day: String) =
        row(c, DateItemView::class.java, day).findViewById<ImageView>(R.id.deleteCallLogDateItemImageView)

    @Test
    fun listsMergedCallsUnderDayHeadersOnceThePermissionsAreGranted() {
        // These two calls of one number on one day merge into a single row counted "2x", with both
        // the incoming and the outgoing icon visible.
        addCall("0601020304", Calls.OUTGOING_TYPE, hour = 10)
        addCall("0601020304", Calls.INCOMING_TYPE, hour = 9)
        // Hour 0 one day back puts Carol's missed call under Yesterday at 00:05.
        addCall("0611111111", Calls.MISSED_TYPE, daysAgo = 1, hour = 0, isRead = 0, name = "Carol")
        // An empty number is listed as "Unknown", under a header for its day twenty days back.
        addCall("", daysAgo = 20, hour = 8)
        val c = open()
        // The view model asks for its six permissions; the list comes once they are granted.
        waitUntil { shadowOf(c.get()).lastRequestedPermission != null }
        assertEquals(CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS.toList(), shadowOf(c.get()).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS)
        // After the grant, pausing and resuming makes the tab load the list it held back.
        c.pause().resume()
        waitUntil { "Unknown" in shown(c) }
        // An older day's header is its date in dd MMMM form, so the expected text is built with
        // the same pattern.
        val oldDay = SimpleDateFormat("dd MMMM").format(date(20, 8))
        assertEquals(listOf("Today", "0601020304", "2x", "calls (10:05)", "Yesterday", "C", "1", "Carol", "1x", "incoming call (00:05)",
            oldDay, "Unknown", "1x", "incoming call (08:05)"), shown(c))
        val merged = row(c, "0601020304")
        assertEquals(View.VISIBLE, merged.findViewById<View>(R.id.incomingCallLogAggregatedImageView).visibility)
        assertEquals(View.VISIBLE, merged.findViewById<View>(R.id.outgoingCallLogAggregatedImageView).visibility)
        assertEquals(View.GONE, row(c, "Carol").findViewById<View>(R.id.outgoingCallLogAggregatedImageView).visibility)
    }

    @Test
    fun loadsPagesOf100AndReopeningKeepsTheLoadedDepth() {
        shadowOf(app).grantPermissions(*CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS)
        // 100 calls of one number fill the first page exactly, so the first load shows one "100x"
        // row and a "Load more calls" row. The other number's five calls are left for page two.
        repeat(100) { addCall("0600000001", daysAgo = 1, hour = 12) }
        repeat(5) { addCall("0600000002", daysAgo = 1, hour = 11) }
        val c = open()
        waitUntil { "Load more calls" in shown(c) }
        assertEquals(listOf("Yesterday", "0600000001", "100x", "incoming calls (12:05)", "Load more calls"), shown(c))
        // The second page adds 0600000002's five calls under the same Yesterday header, and the
        // load-more row goes away.
        row(c, LoadMoreItemView::class.java, "Load more calls").performClick()
        waitUntil { "5x" in shown(c) }
        assertEquals(listOf("Yesterday", "0600000001", "100x", "incoming calls (12:05)", "0600000002", "5x", "incoming calls (11:05)"), shown(c))
        addCall("0600000003", Calls.OUTGOING_TYPE)
        // The reload after a new call lists today's call first and still covers both pages, so the
        // loaded depth is kept.
        c.pause().resume()
        waitUntil { "0600000003" in shown(c) }
        assertEquals(listOf("Today", "0600000003", "1x", "outgoing call (10:05)",
            "Yesterday", "0600000001", "100x", "incoming calls (12:05)", "0600000002", "5x", "incoming calls (11:05)"), shown(c))
    }

    @Test
    fun tappingARowCallsItsNumberAndTheEndIconOfAnUnknownNumberOpensTheContactForm() {
        shadowOf(app).grantPermissions(*CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS)
        addCall("06 01 02 03 04", hour = 10)
        addCall("0611111111", hour = 9, name = "Carol")
        val c = open()
        waitUntil { "Carol" in shown(c) }
        // The tap calls the number with its spaces removed: "06 01 02 03 04" becomes
        // tel:0601020304.
        row(c, "06 01 02 03 04").performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0601020304", call.dataString)
        // Carol's row has a cached name and so no end icon; the unknown number's row keeps one.
        assertEquals(View.GONE, endIcon(c, "Carol").visibility)
        assertEquals(View.VISIBLE, endIcon(c, "06 01 02 03 04").visibility)
        endIcon(c, "06 01 02 03 04").performClick()
        val form = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, form.action)
        assertEquals(RawContacts.CONTENT_TYPE, form.type)
        // The contact form gets the number exactly as logged, spaces included.
        assertEquals("06 01 02 03 04", form.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun theTopDayHeaderTogglesDeleteModeWhereTheEndIconDeletesTheMergedCalls() {
        shadowOf(app).grantPermissions(*CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS)
        addCall("0601020304", hour = 10)
        addCall("0601020304", Calls.OUTGOING_TYPE, hour = 9)
        addCall("0622222222", hour = 8)
        // One day back at the default hour puts this call alone under Yesterday.
        addCall("0633333333", daysAgo = 1)
        val c = open()
        waitUntil { "0633333333" in shown(c) }
        // Only the top header, Today, shows the delete toggle.
        assertEquals(View.VISIBLE, headerIcon(c, "Today").visibility)
        assertEquals(View.GONE, headerIcon(c, "Yesterday").visibility)
        headerIcon(c, "Today").performClick()
        idle()
        assertEquals(R.drawable.dialer_mod_calllog_trash, shadowOf(endIcon(c, "0601020304").drawable).createdFromResId)
        // In delete mode the end icon removes both calls of the merged row from the provider, not
        // just the newest.
        endIcon(c, "0601020304").performClick()
        waitUntil { "0601020304" !in shown(c) }
        assertEquals(listOf("0622222222 1 null null", "0633333333 1 null null"), calls())
        // Deleting the last row of a day also drops that day's header.
        endIcon(c, "0633333333").performClick()
        waitUntil { "0633333333" !in shown(c) }
        assertEquals(listOf("Today", "0622222222", "1x", "incoming call (08:05)"), shown(c))
        assertEquals(listOf("0622222222 1 null null"), calls())
        // A second tap on the toggle leaves delete mode, and the end icon goes back to the
        // add-contact drawable.
        headerIcon(c, "Today").performClick()
        idle()
        assertEquals(R.drawable.dialer_mod_calllog_add_contact, shadowOf(endIcon(c, "0622222222").drawable).createdFromResId)
    }

    @Test
    fun shownCallsAreMarkedReadAndACallOfAContactGetsItsNameAndPhoto() {
        shadowOf(app).grantPermissions(*CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS)
        // A 4×4 PNG that serves as Dan's contact photo.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Dan's note holds the other number, which is no number of his.
        val raw = addContact("Dan", rows = arrayOf(phone("06 22 22 22 22"), dataRow(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO to png),
            dataRow(Note.CONTENT_ITEM_TYPE, Note.NOTE to "0699999999")))
        // Both missed calls start unread. Only the first matches a phone row of Dan's; the second
        // appears in his note alone.
        addCall("0622222222", Calls.MISSED_TYPE, hour = 10, isRead = 0)
        addCall("0699999999", Calls.MISSED_TYPE, hour = 9, isRead = 0)
        // Opening the tab writes back to the call log. Both rows become read, and the matched one
        // gets Dan's name and a photo URI built from the id addContact returned.
        val c = open()
        // Both were shown unread, then marked read; the contact's name and photo went into its call.
        waitUntil { calls() == listOf("0622222222 1 Dan content://com.android.contacts/contacts/$raw/photo", "0699999999 1 null null") }
        waitUntil { "Dan" in shown(c) }
        assertEquals(listOf("Today", "1", "Dan", "1x", "incoming call (10:05)", "1", "0699999999", "1x", "incoming call (09:05)"), shown(c))
        c.pause().resume()
        // The "1" texts came from calls that were unread when loaded. After a reload the rows are
        // read, so the list no longer has them.
        waitUntil { "1" !in shown(c) }
        assertEquals(listOf("Today", "Dan", "1x", "incoming call (10:05)", "0699999999", "1x", "incoming call (09:05)"), shown(c))
    }

    @Test
    fun deletingAnEntryThatARefreshReplacedReloadsTheListWithoutItsCalls() {
        shadowOf(app).grantPermissions(*CallLogsFragment2ViewModel.REQUIRED_PERMISSIONS)
        addCall("0601020304", hour = 9)
        addCall("0622222222", hour = 8)
        val c = open()
        waitUntil { "0622222222" in shown(c) }
        // This is the activity-scoped view model, the same instance the fragment uses.
        val viewModel = ViewModelProvider(c.get())[CallLogsFragment2ViewModel::class.java]
        // This holds the first entry as first loaded: 0601020304 with only its 09:05 call.
        val shownEntry = viewModel.getAggregatedCallLogs().first()
        // A new call of the same number joins the entry on the next refresh.
        addCall("0601020304", hour = 10)
        c.pause().resume()
        waitUntil { "2x" in shown(c) }
        // shownEntry predates the refresh that merged the 10:05 call. Deleting it removes only its
        // own 09:05 call, and the reloaded list shows the 10:05 call alone as "1x".
        viewModel.deleteAggregatedCallLog(shownEntry)
        waitUntil { "2x" !in shown(c) }
        assertEquals(listOf("Today", "0601020304", "1x", "incoming call (10:05)", "0622222222", "1x", "incoming call (08:05)"), shown(c))
        assertEquals(listOf("0601020304 1 null null", "0622222222 1 null null"), calls())
    }
}
