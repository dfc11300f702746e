/*
 * Runs one preferences request against the launcher. registerPreferencesReceiver picks a random
 * request id, builds a broadcast action from it, starts a four-second timeout and registers a
 * receiver for that action. Whichever happens first decides what the listener gets. Either the
 * receiver unregisters itself, cancels the timeout and builds Preferences from the answer's
 * extras, or the timeout unregisters the receiver and passes on the stored preferences.
 * buildPreferences parses like PreferencesManager.parseAndSavePreferences, but it takes the id
 * from this request and replaces PreferencesManager.preferences. Registering a second time on the
 * same instance overwrites requestId and timeoutTask.
 */
package contacts.accounts.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import app.util.AndroidUtils
import app.util.LoggingUtils
import com.briledor.android.launcher.R
import app.contacts.data.ContactsAccount
import app.contact.model.ContactAccount
import java.util.Timer
import java.util.TimerTask

class PreferencesRequester(val listener: PreferencesManager.PreferencesListener?) {
    /**
     * One receiver per requester; it unregisters itself on the first answer.
     */
    private val receiver: PreferencesReceiver = PreferencesReceiver();
    /**
     * Set only by registerPreferencesReceiver, which must run before buildPreferences can read it.
     */
    private var requestId: Long? = null;
    private var timeoutTask: TimerTask? = null;

    fun buildPreferences(context: Context, bundle: Bundle): PreferencesManager.Preferences {
        val favoriteContactsOrder = bundle.getStringArrayList(context.getString(R.string.preferences_favorite_contacts_order)) ?: emptyList();
        val displayedAccounts: ArrayList<ContactsAccount> = ArrayList();
        val contactAccounts: ArrayList<ContactAccount> = ArrayList();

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

        val namingFormatFirstNameOrdered = bundle.getString(context.getString(R.string.preferences_name_format_key))?.let {
            val nameOrderingVariants = context.resources.getStringArray(R.array.preferences_name_format_data);
            it == nameOrderingVariants[0]
        } ?: true;
        // The id comes from this request, not from the bundle, and requestId!! throws unless
        // registerPreferencesReceiver ran first.
        val preferences = PreferencesManager.Preferences(
            requestId!!,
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
        );

        PreferencesManager.preferences = preferences

        return preferences
    }

    fun registerPreferencesReceiver(context: Context): String {
        requestId = AndroidUtils.getRandomLong();

        // For example, package p and id 42 give "p.CONTACT_PREFERENCES_RECEIVER.42", so each
        // request listens on an action of its own.
        val receiverFilterAction = context.packageName + ".CONTACT_PREFERENCES_RECEIVER." + requestId;
        val filter = IntentFilter();
        filter.addAction(receiverFilterAction);
        scheduleTimeout(context);

        // The answer comes from the launcher, another app for the dialer: from Android 13 on the
        // receiver must say it is exported. The action is told to the launcher alone (see
        // PreferencesManager.requestPreferences).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        return receiverFilterAction;
    }

    fun scheduleTimeout(context: Context) {
        // The timer's thread name carries this requester's toString, which tells the timers of
        // different requests apart.
        val timer = Timer("AskPreferencesTimeoutTimer-${this}")
        val timerTask = object : TimerTask() {
            override fun run() {
                LoggingUtils.logDebug("Gelog", "PreferencesManager - askPreferences: Impossible de récupérer les prefs pour ${this}")
                // A late answer must not load the preferences a second time.
                runCatching {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is no
                    // longer registered, for instance after an answer already arrived; runCatching
                    // swallows it.
                    context.unregisterReceiver(receiver);
                }

                // The listener gets the timeout notice first and then the last stored preferences,
                // which are the defaults if no answer was ever parsed, so a caller still receives
                // a value.
                listener?.onPreferencesTimeout();
                listener?.onPreferencesLoaded(PreferencesManager.preferences);
            }
        };
        // The task runs once, 4000 ms after scheduling.
        timer.schedule(timerTask, 4000);
        timeoutTask = timerTask;
    }

    inner class PreferencesReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runCatching {
                // Unregistering first means a second broadcast on the same action is not handled.
                // runCatching covers the case where the timeout already removed the receiver.
                context?.unregisterReceiver(this);
            }

            LoggingUtils.logDebug("PreferencesReceiver2", "COR89 onReceive: " + intent?.`package`)
            LoggingUtils.logDebug("PreferencesReceiver2", "COR89 onReceive: " + "RECEIVE" + " action=" + intent?.action)
            LoggingUtils.logDebug("PreferencesReceiver2", "COR89 onReceive: " + intent)
            LoggingUtils.logDebug("PreferencesReceiver2", "COR89 onReceive: " + "RECEIVE -> ${LoggingUtils.bundleToString(intent!!.extras)}")

            // Cancelling keeps the timeout from calling the listener a second time; the cancel has
            // no effect if the task already ran.
            timeoutTask?.cancel();

            // An answer without extras still stops the timeout, and then the listener is not
            // called at all.
            if (context != null && intent.extras != null) {
                val preferences = buildPreferences(context, intent.extras!!);
                listener?.onPreferencesLoaded(preferences);
            }
        }
    }
}
