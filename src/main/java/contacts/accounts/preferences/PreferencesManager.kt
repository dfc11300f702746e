/*
 * Holds the latest contact preferences for the whole process and asks the launcher for new ones.
 * requestPreferences has a PreferencesRequester register a receiver on an action of its own, then
 * broadcasts the request carrying that action. The Bundle in the answer is turned into a
 * Preferences value that replaces the shared preferences field. parseAndSavePreferences parses a
 * Bundle that is handed to it directly in the same way. It then calls and removes a pending
 * listener whose id matches the bundle's "id" and cancels timeouts with that id.
 */
package contacts.accounts.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.util.LoggingUtils
import com.briledor.android.launcher.R
import app.contacts.data.ContactsAccount
import app.contact.model.ContactAccount
import java.util.TimerTask

object PreferencesManager {
    private val pendingListeners: ArrayList<Pair<Long, PreferencesListener>> = ArrayList();
    private val pendingTimeouts: ArrayList<Pair<Long, TimerTask>> = ArrayList();
    /**
     * These defaults stand until an answer is parsed and are what listeners get on a timeout. They
     * are request id -1, an empty bundle, onboarding completed, favourite icons visible, demo mode
     * off, no voicemail number, first-name ordering and no accounts.
     */
    var preferences: Preferences = Preferences(-1, Bundle.EMPTY, true, true, false, null, emptyList(), true, false, emptyList(), emptyList())

    /**
     * The listener goes to the requester, which calls it once the answer arrives or once the
     * request times out.
     */
    fun requestPreferences(context: Context, listener: PreferencesListener? = null) {
        val preferencesRequester = PreferencesRequester(listener);
        val receiverFilterAction = preferencesRequester.registerPreferencesReceiver(context);

        // The answer is expected as a broadcast on the action registered by the requester. Only the
        // launcher gets the request, so no other app learns that action and answers on it.
        Intent("com.briledor.android.launcher.ASK_CONTACT_PREFERENCES")
            .setPackage("com.briledor.android.launcher")
            .putExtra("actionToAnswer", receiverFilterAction)
            .let { context.sendBroadcast(it) };
    }

    fun parseAndSavePreferences(context: Context, bundle: Bundle) {
        val favoriteContactsOrder = bundle.getStringArrayList(context.getString(R.string.preferences_favorite_contacts_order)) ?: emptyList();
        val displayedAccounts: ArrayList<ContactsAccount> = ArrayList();
        val contactAccounts: ArrayList<ContactAccount> = ArrayList();

        // Each entry holds two parts split on ':'. For example, "a:b" gives ContactsAccount("a",
        // "b") and ContactAccount("b", "a", false), with the parts swapped. Entries with no colon
        // or with more than one are skipped.
        val accounts = bundle.getStringArrayList(context.getString(R.string.preferences_displayed_contact_accounts_key));
        if (accounts != null) {
            for (account in accounts) {
                val values = account.split(":");
                if (values.size == 2) {
                    displayedAccounts.add(ContactsAccount(values[0], values[1]));
                    contactAccounts.add(ContactAccount(values[1], values[0], false))
                }
            }
        }

        // First-name order is chosen only when the stored value equals the first entry of the name
        // format array, and a missing value also means first-name order. The last-name flag passed
        // below is always its negation.
        val namingFormatFirstNameOrdered = bundle.getString(context.getString(R.string.preferences_name_format_key))?.let {
            val nameOrderingVariants = context.resources.getStringArray(R.array.preferences_name_format_data);
            it == nameOrderingVariants[0]
        } ?: true;
        // A bundle without an id gives -1, the same id the default preferences carry.
        val requestId = bundle.getLong("id", -1)

        val preferences = Preferences(
            requestId,
            bundle,
            bundle.getBoolean(context.getString(R.string.preferences_dialer_onboarding_completed)),
            bundle.getBoolean(context.getString(R.string.preferences_favorite_icons_visibility_key)),
            bundle.getBoolean(context.getString(R.string.preferences_demo_mode_key)),
            bundle.getString(context.getString(R.string.preferences_voicemail_number_key)),
            favoriteContactsOrder,
            namingFormatFirstNameOrdered,
            !namingFormatFirstNameOrdered,
            displayedAccounts,
            contactAccounts
        )

        LoggingUtils.logDebug("Gelog", "PreferencesManager - parseAndSavePreferences: $preferences")
        this.preferences = preferences;

        // Only the first listener with the matching id is called and removed. When none matches,
        // remove(null) leaves the list as it was.
        val preferencesListener = pendingListeners.find { it.first == preferences.requestId }
        preferencesListener?.second?.onPreferencesLoaded(preferences);
        pendingListeners.remove(preferencesListener);

        // Timeout tasks with this id are cancelled but stay in the list.
        pendingTimeouts.filter { it.first == preferences.requestId }.forEach { it.second.cancel() }
    }

    data class Preferences(
        val requestId: Long,
        val bundle: Bundle,
        val isDialerOnBoardingCompleted: Boolean,
        val isFavoriteIconsVisible: Boolean,
        val isInDemoMode: Boolean,
        val voiceMailNumber: String?,
        val favoriteContactsOrder: List<String>,
        val isNameFormattedByFirstName: Boolean,
        val isNameFormattedByLastName: Boolean,
        val displayedContactAccounts: List<ContactsAccount>,
        val contactAccounts: List<ContactAccount>
    )

    interface PreferencesListener {
        fun onPreferencesLoaded(preferences: Preferences)
        /**
         * The requester calls this only when no answer came in time, and then also calls
         * onPreferencesLoaded with the stored preferences.
         */
        fun onPreferencesTimeout() {
            // Nothing to do by default
        }
    }
}
