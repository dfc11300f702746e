/*
 * Tests DialerActivity as Android would start it from different intents, under DialerTestRunner.
 * setUp marks onboarding as done and clears the PreferencesManager object, so each test starts
 * validated, with no stored voicemail number and no permissions. grant() is called only by the
 * tests that need it, so the voicemail test can first see a call ask for permissions. started()
 * drains every intent recorded since its previous call, stopping at the first null, so tests call
 * it and ignore the result to clear earlier intents. tab() reads which fragment the main container
 * shows, which is how tab switches are checked.
 */
package com.briledor.android.modules.dialer

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.contacts.favorites.view.FavoriteContactsView
import com.briledor.android.launcher.R
import com.briledor.android.modules.contacts.ui.list.v2.fragment.ContactsListFragment
import com.briledor.android.modules.dialer.compose.ComposeFragment
import com.briledor.android.modules.dialer.contacts.ContactsFragment3
import com.briledor.android.modules.dialer.contacts.FavoriteContactsFragment
import contacts.accounts.preferences.PreferencesManager
import dialer.onboarding.OnBoardingActivity
import dialer.preferences.OnBoardingPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.CONTACTS_PERMISSIONS
import testsupport.addContact
import testsupport.idle
import testsupport.phone
import testsupport.phoneProviders
import testsupport.texts
import testsupport.waitUntil

/** The dialer program, started as Android starts DialerActivity. */
@RunWith(DialerTestRunner::class)
class DialerActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The providers are set up with no permission granted here.
        phoneProviders()
        OnBoardingPreferences.setValidated(app)
        // The dialer program has no application that loads the launcher's preferences, and the
        // PreferencesManager object outlives each test: start from none, as a new process would.
        PreferencesManager.parseAndSavePreferences(app, Bundle.EMPTY)
    }

    private fun grant() = shadowOf(app).grantPermissions(
        *CONTACTS_PERMISSIONS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE
    )

    /**
     * setClass targets DialerActivity whatever the action, so the tests exercise how the activity
     * reads the action and data, not intent resolution.
     */
    private fun start(intent: Intent) =
        Robolectric.buildActivity(DialerActivity::class.java, intent.setClass(app, DialerActivity::class.java)).setup()

    /** The activities started since the last call, latest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    private fun DialerActivity.tab(): Fragment? = supportFragmentManager.findFragmentById(R.id.containerMainDialerFragmentContainerView)

    @Test
    fun notValidatedGoesToOnboardingThenAcceptOpensTheTabs() {
        // Overrides the validated flag that setUp set.
        OnBoardingPreferences.setValidated(app, false)
        // A launcher start while not validated must finish at once and start only onboarding.
        val gated = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get()
        assertTrue(gated.isFinishing)
        val onBoardingIntent = started().single()
        assertEquals(OnBoardingActivity::class.java.name, onBoardingIntent.component!!.className)

        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java, onBoardingIntent).setup().get()
        onBoarding.findViewById<View>(R.id.onBoardingAcceptButton).performClick()
        // Accepting stores the validation before the onboarding activity closes.
        assertTrue(OnBoardingPreferences.isValidated(app))
        assertTrue(onBoarding.isFinishing)
        // Accepting starts DialerActivity again, as the single intent.
        val dialerIntent = started().single()
        assertEquals(DialerActivity::class.java.name, dialerIntent.component!!.className)

        val dialer = start(dialerIntent).get()
        assertFalse(dialer.isFinishing)
        // Once validated, the same start stays open and shows the keypad tab.
        assertTrue(dialer.tab() is ComposeFragment)
    }

    @Test
    fun intentPicksTheTabAndTheDockSwitchesKeepingEachFragment() {
        // The START_CONTACTS action selects the contacts tab.
        val controller = start(Intent("com.briledor.android.dialer.START_CONTACTS"))
        val activity = controller.get()
        val contacts = activity.tab()
        assertTrue(contacts is ContactsFragment3)
        // A dock item's label is bold only while its tab is shown.
        fun bold(item: Int) = activity.findViewById<View>(item).findViewById<TextView>(R.id.dialer_dock_fragment_item_label).typeface == Typeface.DEFAULT_BOLD
        assertTrue(bold(R.id.dialer_dock_fragment_item_contacts))
        assertFalse(bold(R.id.dialer_dock_fragment_item_compose))

        // A new tel: dial intent sent to the running activity switches to the keypad.
        controller.newIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:0123")))
        idle()
        val compose = activity.tab()
        assertTrue(compose is ComposeFragment)
        assertTrue(bold(R.id.dialer_dock_fragment_item_compose))
        fun field() = activity.findViewById<EditText>(R.id.phoneNumberComposeDigitsEditText).text.toString()
        // A tel: link reaching the shown keypad, then the keypad attached again, shows its number alone.
        controller.newIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:0699999999")))
        idle()
        // The new number replaces "0123" instead of being appended to it.
        assertEquals("0699999999", field())
        activity.findViewById<View>(R.id.dialer_dock_fragment_item_contacts).performClick()
        idle()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tel:0123")))
        idle()
        // Coming back to the keypad reuses the same ComposeFragment instance.
        assertSame(compose, activity.tab())
        // The keypad shows only the latest number, 0123.
        assertEquals("0123", field())

        activity.findViewById<View>(R.id.dialer_dock_fragment_item_favorite_contacts).performClick()
        idle()
        assertTrue(activity.tab() is FavoriteContactsFragment)
        assertTrue(bold(R.id.dialer_dock_fragment_item_favorite_contacts))
        assertFalse(bold(R.id.dialer_dock_fragment_item_contacts))

        activity.findViewById<View>(R.id.dialer_dock_fragment_item_contacts).performClick()
        idle()
        // Tabs are kept, not recreated: the first contacts fragment returns and is visible again.
        assertSame(contacts, activity.tab())
        assertTrue(contacts!!.isVisible)
        activity.findViewById<View>(R.id.dialer_dock_fragment_item_compose).performClick()
        idle()
        assertSame(compose, activity.tab())
        // The keypad still holds the number it had before the switches.
        assertEquals("0123", field())
    }

    @Test
    fun keypadTypesAtTheCaretErasesAndCalls() {
        grant()
        // The tel:0123 data fills the field at start.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("tel:0123"))).get()
        val field = activity.findViewById<EditText>(R.id.phoneNumberComposeDigitsEditText)
        fun key(id: Int) = activity.findViewById<ViewGroup>(id).getChildAt(0)
        // Keeps only dialable characters, ignoring any formatting the field adds.
        fun digits() = field.text.filter { it.isDigit() || it == '*' || it == '#' }.toString()
        assertEquals("0123", digits())

        // With the caret after the first digit, 5 goes in there: 0123 becomes 05123.
        field.setSelection(1)
        key(R.id.dialer_compose_fragment_number_item_5).performClick()
        assertEquals("05123", digits())
        field.setSelection(field.text.length)
        key(R.id.dialer_compose_fragment_number_item_sharp).performLongClick()
        key(R.id.dialer_compose_fragment_number_item_sharp).performClick()
        // A long press on the sharp key types '*' and a plain press types '#'.
        assertEquals("05123*#", digits())

        // Erase: once on press, then again after 1 s and every 0.5 s while held.
        val erase = activity.findViewById<View>(R.id.phoneNumberEraseComposeLinearLayout)
        // Down and up events share this time; only the looper's idling moves the clock.
        val t = SystemClock.uptimeMillis()
        // The press erases one character at once: 05123*# becomes 05123*.
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals("05123*", digits())
        // Held for 1.6 s, the repeats at 1 s and 1.5 s erase two more characters.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600))
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // After release, two more seconds erase nothing, leaving 0512.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000))
        assertEquals("0512", digits())
        // A selection not at the start erases just the selected digits.
        field.setSelection(field.text.indexOf('5'), field.text.indexOf('1') + 1)
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals("02", digits())

        // Clears earlier intents so the call below is found alone.
        started()
        activity.findViewById<View>(R.id.callComposeCardView).performClick()
        // The call intent is picked by action among those started, then the field is emptied.
        assertEquals(Uri.parse("tel:02"), started().single { it.action == Intent.ACTION_CALL }.data)
        assertEquals("", field.text.toString())

        field.setText("*123#"); activity.findViewById<View>(R.id.callComposeCardView).performClick()
        // '#' is encoded as %23 in the tel: URI while '*' stays as typed.
        assertEquals("tel:*123%23", started().single { it.action == Intent.ACTION_CALL }.data.toString())

        field.setText("*#06#"); activity.findViewById<View>(R.id.callComposeCardView).performClick()
        // This code starts the device information settings as the only intent, with no call.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, started().single().action)
    }

    @Test
    fun voicemailUsesThePreferenceThenTheSimElseOffersSettingsAndCallsAskPermissions() {
        // No permissions are granted yet.
        val activity = start(Intent(Intent.ACTION_MAIN)).get()
        started()
        // Without the phone permissions a call asks for them.
        activity.findViewById<View>(R.id.callComposeCardView).performClick()
        // The request lists ComposeFragment.PERMISSIONS in the same order.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(ComposeFragment.PERMISSIONS.toList(), asked.requestedPermissions.toList())
        // Clears whatever the refused call may have started.
        started()

        grant()
        val voicemail = activity.findViewById<View>(R.id.voiceMailComposeCardView)
        voicemail.performClick()
        // With neither a stored nor a SIM voicemail number, a dialog offers the settings.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.yesDialog2Button).performClick()
        // Yes opens the launcher's preferences at the voicemail entry.
        assertEquals("com.briledor.android.launcher.START_PREFERENCES_ON_VOICEMAIL", started().single().action)

        // The SIM's voicemail number is used when the preferences hold none.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setVoiceMailNumber("0677")
        voicemail.performClick()
        assertEquals(Uri.parse("tel:0677"), started().single().data)
        // A number in the preferences wins over the SIM's 0677.
        PreferencesManager.preferences = PreferencesManager.preferences.copy(voiceMailNumber = "0688")
        voicemail.performClick()
        assertEquals(Uri.parse("tel:0688"), started().single().data)
    }

    @Test
    fun favouritesCallTheSingleNumberOpenTheChooserOrTellThereIsNone() {
        grant()
        // Alice has one number, Bruno two, Chloe none, and Denis is not a favourite.
        addContact("Alice", starred = true, rows = arrayOf(phone("0611111111")))
        addContact("Bruno", starred = true, rows = arrayOf(phone("0622222222"), phone("0133333333")))
        addContact("Chloe", starred = true)
        addContact("Denis", rows = arrayOf(phone("0644444444")))
        val activity = start(Intent("com.briledor.android.dialer.START_MAIN")).get()
        activity.findViewById<View>(R.id.dialer_dock_fragment_item_favorite_contacts).performClick()
        // Four children are expected: the three favourites and one more view at the end.
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewFavoriteContacts)?.let { it.isShown && it.childCount == 4 } == true }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewFavoriteContacts)
        // Each favourite shows its initial then its name; the last text, from the fourth child, is
        // dropped.
        assertEquals(listOf("A", "Alice", "B", "Bruno", "C", "Chloe"), texts(list).filter { it.isNotBlank() }.dropLast(1))
        started()

        list.getChildAt(0).performClick()
        // A single number is called directly.
        assertEquals(Uri.parse("tel:0611111111"), started().single().data)
        list.getChildAt(1).performClick()
        // Two numbers open the dialer's contact details to choose.
        assertEquals("com.briledor.android.dialer.START_CONTACT_DETAILS", started().single().action)
        list.getChildAt(2).performClick()
        assertTrue(started().isEmpty())
        // With no number nothing starts and a toast says so.
        assertEquals(app.getString(R.string.dialer_no_phone_number), ShadowToast.getTextOfLatestToast())

        // The fourth child's add/remove button switches to the contacts tab.
        list.getChildAt(3).findViewById<View>(R.id.buttonAddRemoveItem).performClick()
        idle()
        assertTrue(activity.tab() is ContactsFragment3)
    }

    @Test
    fun contactsTabListsTheContactsWithoutTheFavouritesHeader() {
        grant()
        addContact("Alice", starred = true, rows = arrayOf(phone("0611111111")))
        addContact("Denis", rows = arrayOf(phone("0644444444")))
        val activity = start(Intent("com.briledor.android.launcher.START_CONTACTS")).get()
        // The contacts tab embeds the contact list as a child fragment.
        val list = activity.tab()!!.childFragmentManager.findFragmentById(R.id.contactsFragEmbeddedContactListFragment) as ContactsListFragment
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        waitUntil { texts(recycler).containsAll(listOf("Alice", "Denis")) }
        // The dialer's list is configured to hide its favourites.
        assertFalse(list.additionalConfig.isFavoriteContactsVisible)
        val header = recycler.getChildAt(0)
        assertTrue(header is FavoriteContactsView)
        // The favourites header is still the first child but stays hidden.
        assertEquals(View.GONE, header.visibility)
    }
}
