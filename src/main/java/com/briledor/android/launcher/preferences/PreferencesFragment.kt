/*
 * Builds and drives the launcher's settings screen from a preferences resource stored in a private
 * shared-preferences file. onCreatePreferences inflates the XML, then adjusts or appends entries
 * at runtime: a voicemail summary, a disabled item when no device id exists, optional camera and
 * email chooser lists, and one version row per listed package. Clicks reach onPreferenceTreeClick,
 * which routes each known key to a private handler that opens system settings, launcher screens,
 * store pages or the demo-mode dialogs. The demo-mode checkbox is kept in step with the two
 * confirmation dialogs and with the VideoDemoManager failure callback.
 */
package com.briledor.android.launcher.preferences

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.briledor.android.launcher.PreferencesActivity
import com.briledor.android.launcher.R
import com.briledor.android.launcher.apps.AppsOrderFragment
import com.briledor.android.modules.contacts.preferences.DisplayedContactAccountsActivity
import com.briledor.android.modules.idssimo.managers.LanmezoManager
import app.launcher.favorites.PreferencesHelper
import app.launcher.notifications.manager.NotificationManager2
import app.ui.dialog.BasicDialog
import app.util.ApplicationLauncher
import app.util.DeviceUtils
import app.util.DeviceUtils2
import app.util.LoggingUtils
import app.util.PermissionUtils
import app.util.TelephonyUtils
import app.video.VideoDemoManager
import f.e.a.b.n.ui.versionCodeCompat
import java.io.File

class PreferencesFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener,
    VideoDemoManager.VideoCallback {

    /**
     * Nullable map emptied by clearViewCache when the view is destroyed; while it is null the
     * clear does nothing.
     */
    var viewCache: HashMap<Any?, Any?>? = null

    /**
     * The action bar title is set again each time this fragment resumes, and only when the host
     * activity has a support action bar.
     */
    override fun onResume() {
        super.onResume()
        if ((activity as AppCompatActivity?)!!.supportActionBar != null) {
            val actionBar = (activity as AppCompatActivity?)!!.supportActionBar!!
            actionBar.title = getString(R.string.preferences_screen_title)
        }
    }


    /**
     * Order matters here: the file name and mode must be set before the XML is inflated, because
     * inflated preferences read and persist their values through the manager's SharedPreferences.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = getString(R.string.preferences_file_name)
        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE

        addPreferencesFromResource(R.xml.launcher_pho_preferences)

        val voicemailPreference = preferenceManager
            .findPreference<Preference>(resourceString(R.string.preferences_voicemail_number_key))
        // The `is` check also covers a missing key, since findPreference then returns null and the
        // block is skipped.
        if (voicemailPreference is EditTextPreference) {
            // Registers this fragment so onPreferenceChange can refresh the summary whenever a new
            // voicemail number is saved.
            voicemailPreference.onPreferenceChangeListener = this

            // Summary priority: the saved text first, then the number read from telephony if
            // READ_PHONE_STATE is granted; if neither yields text, the summary from the XML stays.
            val savedValue = voicemailPreference.text
            if (!TextUtils.isEmpty(savedValue)) {
                voicemailPreference.summary = savedValue
            } else if (PermissionUtils.isPermissionGranted(requireActivity(), Manifest.permission.READ_PHONE_STATE)) {
                val voiceMailNumber = TelephonyUtils.getVoiceMailNumber(activity)
                if (!TextUtils.isEmpty(voiceMailNumber)) {
                    voicemailPreference.summary = voiceMailNumber
                }
            }
        }

        val companySettingPreference = preferenceManager.findPreference<Preference>(
            getString(R.string.preferences_edit_lanmezo_key)
        )
        if (companySettingPreference != null) {
            // With no LanmezoManager.deviceId the item stays visible but cannot be clicked.
            if (LanmezoManager.deviceId == null) {
                companySettingPreference.isEnabled = false
            }
        }


        // The camera chooser exists only when that camera package is enabled; it gets no default
        // value and is appended after the XML items of the category.
        if (ApplicationLauncher.isPackageEnabled(requireContext(), "com.briledor.android.camera")) {
            val categoryPref: PreferenceGroup? =
                preferenceManager.findPreference<PreferenceCategory>("choose_default_apps")
            val cameraPref = ListPreference(requireContext())
            cameraPref.setEntries(R.array.preferences_choose_camera_formatted)
            cameraPref.setEntryValues(R.array.preferences_choose_camera_data)
            cameraPref.key = requireContext().getString(R.string.preferences_choose_camera)
            cameraPref.setTitle(R.string.preferences_choose_camera_title)
            cameraPref.layoutResource = R.layout.launcher_pho_view_preferences_item
            // If the category is missing from the XML, the built preference is dropped and nothing
            // is shown.
            if (categoryPref != null) {
                categoryPref.addPreference(cameraPref)
            }
        }

        // Added after the camera chooser, so in the shared category the email list follows it.
        addEmailChooserPreference()

        // Version rows are appended in this call order; the last three pass true and so appear
        // only when DeviceUtils2.isLeNumero2Device() is true.
        addVersionPreference(
            R.string.preferences_version_launcher_key, R.string.preferences_version_launcher_title,
            "com.briledor.android.launcher"
        )
        addVersionPreference(
            R.string.preferences_version_dialer_key, R.string.preferences_version_dialer_title,
            "com.briledor.android.dialer"
        )
        addVersionPreference(
            R.string.preferences_version_browser_key, R.string.preferences_version_browser_title,
            "com.briledor.android.browser", true
        )
        addVersionPreference(
            R.string.preferences_version_gallery_key, R.string.preferences_version_gallery_title,
            "com.briledor.android.gallery", true
        )
        addVersionPreference(
            R.string.preferences_version_email_key, R.string.preferences_version_email_title,
            "com.briledor.android.email", true
        )
    }

    /**
     * Kotlin `when` compares the key to each resource string with equals and runs only the first
     * matching branch; a null or unknown key matches none. The superclass is always called
     * afterwards, so list and text preferences still open their own dialogs.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key
        when (key) {
            resourceString(R.string.preferences_add_remove_favorite_apps_key),
            resourceString(R.string.preferences_order_favorite_apps_key) -> {
                handleAppsClick(preference.key)
            }

            resourceString(R.string.preferences_add_remove_favorite_contacts_key) -> {
                handleContactsClick(preference.key)
            }

            // Only the wallpaper and font-scale keys start an action in the handler; the column
            // and name-format keys fall through to the default handling by the superclass.
            resourceString(R.string.preferences_change_wallpaper_key), resourceString(R.string.preferences_columns_number_key), resourceString(R.string.preferences_name_format_key), resourceString(R.string.preferences_font_scale_key) -> {
                handleDisplayPreferenceClick(preference.key)
            }

            // Only the home key acts in the handler; the email key reaches the superclass, which
            // opens the ListPreference dialog.
            resourceString(R.string.preferences_choose_home_key), resourceString(R.string.preferences_choose_email_key) -> {
                handleHomeChoiceClick(preference.key)
            }

            // The voicemail key has no branch in the handler, so its click only opens the
            // EditTextPreference dialog through the superclass.
            resourceString(R.string.preferences_displayed_contact_accounts_key), resourceString(R.string.preferences_android_parameters_key), resourceString(R.string.preferences_uninstall_app_key), resourceString(R.string.preferences_voicemail_number_key), resourceString(R.string.preferences_notification_badges_key), resourceString(R.string.preferences_demo_mode_key) -> {
                handleActionPreferenceClick(preference)
            }

            resourceString(R.string.preferences_version_launcher_key), resourceString(R.string.preferences_version_dialer_key), resourceString(R.string.preferences_version_browser_key), resourceString(R.string.preferences_version_gallery_key), resourceString(R.string.preferences_version_email_key) -> {
                openVersionApp(preference.key)
            }
        }

        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Builds a ListPreference of the installed email apps and adds it to the default-apps category
     * only when there is a real choice.
     */
    private fun addEmailChooserPreference() {
        val hasGmail = ApplicationLauncher.isPackageEnabled(requireContext(), "com.google.android.gm")
        val hasEmails = ApplicationLauncher.isPackageEnabled(requireContext(), "com.android.email")
        val hasEmail = ApplicationLauncher.isPackageEnabled(requireContext(), "com.briledor.android.email")

        val categoryPref: PreferenceGroup? =
            preferenceManager.findPreference<PreferenceCategory>("choose_default_apps")
        // Created before the checks so the early return leaves it unused and never added.
        val emailPref = ListPreference(requireContext())
        val entriesList = mutableListOf<String>()
        val entryValuesList = mutableListOf<String>()
        val defaultEmailValueRes = R.string.preferences_choose_email_entryvalue_gmail

        // Entries and values are appended in pairs so that index i of each list describes the same
        // app. The order is Briledor, Gmail, then the other email app.
        if (hasEmail) {
            entriesList.add(resourceString(R.string.preferences_choose_email_entry_briledor))
            entryValuesList.add(resourceString(R.string.preferences_choose_email_entryvalue_briledor))
        }

        if (hasGmail) {
            entriesList.add(resourceString(R.string.preferences_choose_email_entry_gmail))
            entryValuesList.add(resourceString(R.string.preferences_choose_email_entryvalue_gmail))
        }

        if (hasEmails) {
            entriesList.add(resourceString(R.string.preferences_choose_email_entry_emails))
            entryValuesList.add(resourceString(R.string.preferences_choose_email_entryvalue_emails))
        }

        // With zero or one app installed there is nothing to choose. Example: only Gmail enabled
        // gives one entry and returns here; the separate email app plus Gmail gives two entries,
        // values at index 0 and 1, and the list is added.
        if (entriesList.size <= 1) {
            return
        }

        emailPref.key = resourceString(R.string.preferences_choose_email_key)
        emailPref.layoutResource = R.layout.launcher_pho_view_preferences_item
        emailPref.setEntries(entriesList.toTypedArray())
        emailPref.setEntryValues(entryValuesList.toTypedArray())

        // The default value only applies while nothing is stored for this key; DeviceUtils2 picks
        // between the emails value and the Gmail value.
        emailPref.setDefaultValue(
            if (DeviceUtils2.isLeNumero1Device() || DeviceUtils2.isLeNumeroMiniDevice()) {
                resourceString(R.string.preferences_choose_email_entryvalue_emails)
            } else {
                resourceString(defaultEmailValueRes)
            }
        )


        emailPref.setTitle(R.string.preferences_choose_mails_title)
        emailPref.setDialogTitle(R.string.preferences_choose_mails_title)

        if (categoryPref != null) {
            categoryPref.addPreference(emailPref)
        }
    }

    /**
     * Appends one read-only row showing a package's version to the versions category, or skips it
     * when the device check fails.
     */
    private fun addVersionPreference(
        prefKey: Int,
        prefTitle: Int,
        appPackage: String,
        onlyOnLeNumero2Device: Boolean = false
    ) {
        // Rows flagged onlyOnLeNumero2Device are skipped on every other device before any package
        // lookup happens.
        if (!DeviceUtils2.isLeNumero2Device() && onlyOnLeNumero2Device) {
            return
        }

        val packageInfo = ApplicationLauncher.getPackageInfo(requireContext(), appPackage)
        val versionPreferenceCategory: PreferenceGroup? = preferenceManager.findPreference<PreferenceCategory>(
            resourceString(R.string.preferences_category_versions_key)
        )

        val versionPreference = Preference(context)
        versionPreference.key = resourceString(prefKey)
        versionPreference.setTitle(prefTitle)
        versionPreference.layoutResource = R.layout.launcher_pho_view_preferences_item
        versionPreference.summary = if (packageInfo != null) {
            // Summary format is versionName then the version code in parentheses, for example "2.1
            // (210)".
            packageInfo.versionName + " (${packageInfo.versionCodeCompat})"
        } else {
            // Show a message indicating app is not installed
            resourceString(R.string.common_not_installed)
        }

        if (versionPreferenceCategory != null) {
            versionPreferenceCategory.addPreference(versionPreference)
        }
    }

    /**
     * finish() only schedules the activity's end, so requireActivity() on the following line still
     * returns it for opening display settings.
     */
    private fun handleDisplayPreferenceClick(preferenceKey: String) {
        if (preferenceKey == resourceString(R.string.preferences_change_wallpaper_key)) {
            ApplicationLauncher.startIntent(
                requireContext(),
                Intent(Intent.ACTION_SET_WALLPAPER)
            )
        } else if (preferenceKey == resourceString(R.string.preferences_font_scale_key)) {
            requireActivity().finish()
            ApplicationLauncher.openDisplaySettings(requireActivity())
        }
    }

    private fun handleHomeChoiceClick(preferenceKey: String) {
        if (preferenceKey == resourceString(R.string.preferences_choose_home_key)) {
            // The settings activity is closed first so the home settings screen is opened from an
            // activity that is already finishing.
            requireActivity().finish()
            ApplicationLauncher.openHomeSettings(requireActivity())
        }
    }

    private fun handleContactsClick(preferenceKey: String) {
        if (preferenceKey == resourceString(R.string.preferences_add_remove_favorite_contacts_key)) {
            // The settings activity is finished before the launcher is asked by custom intent
            // action to show its contacts screen.
            requireActivity().finish()

            DeviceUtils.launchIntent(
                activity,
                Intent("com.briledor.android.launcher.START_LAUNCHER_ON_CONTACTS_SCREEN")
            )
        }
    }

    private fun handleAppsClick(preferenceKey: String) {
        if (preferenceKey == resourceString(R.string.preferences_add_remove_favorite_apps_key)) {
            // Same pattern as the contacts case: finish settings, then send the launcher an intent
            // to open its apps screen.
            requireActivity().finish()

            DeviceUtils.launchIntent(
                activity,
                Intent("com.briledor.android.launcher.START_LAUNCHER_ON_APPS_SCREEN")
            )
        } else if (preferenceKey == resourceString(R.string.preferences_order_favorite_apps_key)) {
            val activity = this.activity
            // The ordering screen is swapped into the host only when it is a PreferencesActivity;
            // any other host ignores the click.
            if (activity is PreferencesActivity) {
                activity.showFragment(AppsOrderFragment.newInstance())
            }
        }
    }

    /**
     * Called for the voicemail preference registered in onCreatePreferences. An empty entry makes
     * the summary fall back to the telephony voicemail number; any other string becomes the
     * summary. Returning true lets the new value be stored.
     */
    override fun onPreferenceChange(
        preference: Preference?,
        newValue: Any?
    ): Boolean {
        if (preference != null && newValue is String) {
            if (TextUtils.isEmpty(newValue)) {
                preference.summary = TelephonyUtils.getVoiceMailNumber(activity)
            } else {
                preference.summary = newValue
            }
        }

        return true
    }

    /**
     * Handles activity result for requests initiated from this to a contact chooser
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(
            "GelogPreferences",
            "onActivityResult: requestCode=$requestCode data=$data"
        )
        // Code 99 matches the request started for DisplayedContactAccountsActivity in
        // handleActionPreferenceClick; the accounts list extra is passed on as read, even when it
        // is absent.
        if (requestCode == 99 && data != null) {
            val displayedAccounts =
                data.getStringArrayListExtra("displayedContactAccounts")
            LoggingUtils.logDebug(
                "Gelog",
                "PreferencesFragment - onActivityResult: $displayedAccounts"
            )

            PreferencesHelper.getInstance(context)
                .setDisplayedContactAccounts(displayedAccounts)
        }
    }

    /**
     * actions preferences (not defaults ones) click handling
     */
    private fun handleActionPreferenceClick(preference: Preference) {
        val preferenceKey = preference.key

        // Started through this fragment with request code 99 so the result returns to
        // onActivityResult here.
        if (preferenceKey == resourceString(R.string.preferences_displayed_contact_accounts_key)) {
            DisplayedContactAccountsActivity.start(
                this, 99
            )
        } else if (preferenceKey == resourceString(R.string.preferences_android_parameters_key)) {
            requireActivity().finish()
            ApplicationLauncher.openSettings(requireActivity())
        } else if (preferenceKey == resourceString(R.string.preferences_uninstall_app_key)) {
            requireActivity().finish()

            DeviceUtils.launchIntent(
                activity,
                Intent("android.settings.APPLICATION_SETTINGS")
            )
        } else if (preferenceKey == resourceString(R.string.preferences_notification_badges_key)) {
            // Without notification listener access a permission explanation dialog is shown; once
            // access exists the click goes straight to the listener settings.
            if (!NotificationManager2.isAvailable(requireActivity())) {
                NotificationManager2.showListenerPermissionDialog(requireActivity())
            } else {
                NotificationManager2.openListenerSettings(requireActivity())
            }
        } else if (preferenceKey == resourceString(R.string.preferences_demo_mode_key)) {
            // By the time the tree click reaches the fragment the checkbox has already toggled, so
            // isChecked holds the new state: checked starts the activation dialogs, unchecked
            // cancels any pending demo video.
            val checkPreference = preference as CheckBoxPreference

            if (checkPreference.isChecked) {
                showDemoActivationDialog()
            } else {
                VideoDemoManager.getInstance(activity).cancelPendingPlay()
            }
        }
    }


    /**
     * Maps a version row key back to its package; an unknown key gives null.
     */
    private fun openVersionApp(preferenceKey: String) {
        val appPackage = if (preferenceKey == resourceString(R.string.preferences_version_launcher_key)) {
            "com.briledor.android.launcher"
        } else if (preferenceKey == resourceString(R.string.preferences_version_dialer_key)) {
            "com.briledor.android.dialer"
        } else if (preferenceKey == resourceString(R.string.preferences_version_browser_key)) {
            "com.briledor.android.browser"
        } else if (preferenceKey == resourceString(R.string.preferences_version_gallery_key)) {
            "com.briledor.android.gallery"
        } else if (preferenceKey == resourceString(R.string.preferences_version_email_key)) {
            "com.briledor.android.email"
        } else {
            null
        }

        // On this device type the store is opened without a package, so the mapped package is
        // ignored even when known.
        if (DeviceUtils2.isLeNumero2Device()) {
            ApplicationLauncher.openStore(requireContext())
            return
        }

        // A null package from an unknown key opens nothing.
        if (appPackage != null) {
            ApplicationLauncher.openMarketPage(requireContext(), appPackage)
        }
    }


    /**
     * First of two dialogs needed before demo mode is enabled; declining unchecks the box so the
     * stored value matches the refusal.
     */
    private fun showDemoActivationDialog() {
        BasicDialog.buildWithListener(
            requireActivity(),
            null,
            R.string.preferences_demo_activation_dialog_title,
            null,
            R.string.preferences_demo_activation_dialog_message_1,
            null,
            R.string.common_yes,
            null,
            R.string.common_cancel,
            null,
            null,
            Gravity.CENTER,
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface, which: Int
                ) {
                    dialog.dismiss()

                    // Positive moves on to the second dialog; any other button, including cancel,
                    // reverts the checkbox.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        showDemoConfirmationDialog()
                    } else {
                        // The file name and mode are set again before the lookup, matching what
                        // onCreatePreferences set.
                        preferenceManager.sharedPreferencesName = getString(R.string.preferences_file_name)
                        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
                        val preference = preferenceManager.findPreference<CheckBoxPreference>(
                            getString(R.string.preferences_demo_mode_key)
                        )!!
                        // Setting isChecked through the preference also persists false into the
                        // shared preferences.
                        preference.isChecked = false
                    }
                }
            }, null
        )
    }

    /**
     * Second confirmation dialog; only its confirming branch records the confirmation and starts
     * the demo video.
     */
    private fun showDemoConfirmationDialog() {
        BasicDialog.buildWithListener(
            requireActivity(),
            null,
            R.string.preferences_demo_activation_dialog_title,
            null,
            R.string.preferences_demo_activation_dialog_message_2,
            null,
            R.string.common_no,
            null,
            R.string.common_yes,
            null,
            null,
            Gravity.CENTER,
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface, which: Int
                ) {
                    dialog.dismiss()

                    // Here confirmation is BUTTON_NEGATIVE, whereas the first dialog confirms on
                    // BUTTON_POSITIVE, and the label resources are passed in the opposite order.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        PreferencesHelper.getInstance(activity).setDemoModeConfirmed(true)
                        // The fragment itself is passed as the callback, so a failure later
                        // reaches onVideoFailed and unchecks the box.
                        VideoDemoManager.getInstance(activity).play(this@PreferencesFragment, true)
                    } else {
                        preferenceManager.sharedPreferencesName = getString(R.string.preferences_file_name)
                        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE
                        val preference = preferenceManager.findPreference<CheckBoxPreference>(
                            getString(R.string.preferences_demo_mode_key)
                        )!!
                        preference.isChecked = false
                    }
                }
            }, null
        )
    }

    /**
     * requireContext() throws when the fragment is detached, so every key comparison and lookup
     * through this helper needs the fragment attached.
     */
    private fun resourceString(id: Int): String {
        return requireContext().getString(id)
    }

    override fun onVideoReady(videoFile: File) {
        // Nothing to do here
    }

    /**
     * A failed demo video unchecks and persists the demo-mode box so the setting does not stay on
     * without a video.
     */
    override fun onVideoFailed() {
        val preference = preferenceManager.findPreference<CheckBoxPreference>(
            getString(R.string.preferences_demo_mode_key)
        )!!
        preference.isChecked = false
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The cache is cleared after the superclass has torn down the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
