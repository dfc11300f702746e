package app.launcher.favorites

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.util.DeviceUtils2
import com.briledor.android.launcher.R

/**
 * Reads and writes the launcher preferences file, the one PreferencesFragment binds
 * (R.string.preferences_file_name), with the same keys. The launch counter and the time of the
 * last background update check are kept in the same file.
 */
class PreferencesHelper private constructor(private val context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.preferences_file_name), Context.MODE_PRIVATE)

    private fun key(id: Int): String = context.getString(id)

    /**
     * The ListPreference stores the number as a string; 3 until it is set.
     */
    val columnsNumber: Int
        get() = preferences.getString(key(R.string.preferences_columns_number_key), null)?.toIntOrNull()
            ?: DEFAULT_COLUMNS_NUMBER

    /**
     * One of R.array.preferences_name_format_data; the first one (first name first) until it is set.
     */
    val nameFormat: String
        get() = preferences.getString(key(R.string.preferences_name_format_key), null)
            ?: context.resources.getStringArray(R.array.preferences_name_format_data)[0]

    /**
     * Same default as the chooser of PreferencesFragment: "emails" on LeNumero1 and LeNumeroMini
     * devices, Gmail on every other device.
     */
    private val emailChoice: String
        get() = preferences.getString(key(R.string.preferences_choose_email_key), null)
            ?: key(
                if (DeviceUtils2.isLeNumero1Device() || DeviceUtils2.isLeNumeroMiniDevice()) R.string.preferences_choose_email_entryvalue_emails
                else R.string.preferences_choose_email_entryvalue_gmail
            )

    val isEmailChoiceBuiltIn: Boolean
        get() = emailChoice == key(R.string.preferences_choose_email_entryvalue_briledor)

    val isEmailChoiceEmails: Boolean
        get() = emailChoice == key(R.string.preferences_choose_email_entryvalue_emails)

    /**
     * The preferences the contacts and dialer screens read, under the keys that
     * PreferencesManager.parseAndSavePreferences reads.
     */
    val preferencesBundle: Bundle
        get() = Bundle().apply {
            putString(key(R.string.preferences_name_format_key), nameFormat)
            preferences.getStringSet(key(R.string.preferences_displayed_contact_accounts_key), null)?.let {
                putStringArrayList(key(R.string.preferences_displayed_contact_accounts_key), ArrayList(it))
            }
            putBoolean(key(R.string.preferences_demo_mode_key), preferences.getBoolean(key(R.string.preferences_demo_mode_key), false))
            putString(key(R.string.preferences_voicemail_number_key), preferences.getString(key(R.string.preferences_voicemail_number_key), null))
        }

    /**
     * Accounts as "name:type"; null forgets the choice, so that every account is shown.
     */
    fun setDisplayedContactAccounts(accounts: List<String>?) {
        val editor = preferences.edit()
        if (accounts == null) {
            editor.remove(key(R.string.preferences_displayed_contact_accounts_key))
        } else {
            editor.putStringSet(key(R.string.preferences_displayed_contact_accounts_key), accounts.toSet())
        }
        editor.apply()
    }

    fun setDemoModeConfirmed(confirmed: Boolean) {
        preferences.edit().putBoolean(key(R.string.preferences_demo_mode_key), confirmed).apply()
    }

    fun recordLaunch() {
        preferences.edit().putInt(LAUNCHED_COUNT_KEY, getLaunchedCount() + 1).commit()
    }

    fun getLaunchedCount(): Int = preferences.getInt(LAUNCHED_COUNT_KEY, 0)

    val isBackgroundUpdateDue: Boolean
        get() = System.currentTimeMillis() - preferences.getLong(LAST_BACKGROUND_UPDATES_CHECK_KEY, 0L) >= BACKGROUND_UPDATES_INTERVAL

    fun markBackgroundUpdatesCheck() {
        preferences.edit().putLong(LAST_BACKGROUND_UPDATES_CHECK_KEY, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val DEFAULT_COLUMNS_NUMBER = 3
        private const val LAUNCHED_COUNT_KEY = "launchedCount"
        private const val LAST_BACKGROUND_UPDATES_CHECK_KEY = "lastBackgroundUpdatesCheck"
        private const val BACKGROUND_UPDATES_INTERVAL = 24L * 60 * 60 * 1000

        @JvmStatic
        fun getInstance(context: Context?): PreferencesHelper =
            PreferencesHelper(requireNotNull(context).applicationContext ?: context)
    }
}
