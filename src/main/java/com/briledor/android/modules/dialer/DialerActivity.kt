/*
 * Hosts the dialer's tabs. Each intent is matched by its action, MIME type or scheme to the
 * contacts, call-logs or compose tab, and compose is the fallback. getFragment creates at most one
 * fragment per tab and reuses it. showFragment detaches everything except the dock, then attaches
 * or adds the chosen fragment. currentType is the shared state that both the dock highlight and
 * onNewIntent read. The lifecycle hooks handle onboarding, the in-call screen, the keyboard and
 * demo-mode screen-on.
 */
package com.briledor.android.modules.dialer

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import app.ui.keyboard.KeyboardAwareActivity
import app.util.ApplicationLauncher
import app.util.DeviceUtils
import app.util.DeviceUtils2
import app.util.KeyboardUtils
import app.video.VideoDemoManager
import contacts.accounts.preferences.PreferencesManager
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import dialer.onboarding.OnBoardingActivity
import dialer.preferences.OnBoardingPreferences
import com.briledor.android.modules.dialer.calllogs.CallLogsLauncherFragment
import com.briledor.android.modules.dialer.calllogs2.CallLogsFragment2Compat
import com.briledor.android.modules.dialer.common.AbstractDialerFragment
import com.briledor.android.modules.dialer.compose.ComposeFragment
import com.briledor.android.modules.dialer.contacts.ContactsFragment3
import com.briledor.android.modules.dialer.contacts.FavoriteContactsFragment
import com.briledor.android.modules.dialer.dock.DockFragment

class DialerActivity : KeyboardAwareActivity() {
    /**
     * Keyed by DialerTab ordinal and sized to the enum's count. Entries are created lazily and
     * never removed, so each tab keeps one fragment instance for the activity's lifetime.
     */
    private val fragmentCache = SparseArray<AbstractDialerFragment>(AbstractDialerFragment.DialerTab.values().size)
    /**
     * Null until the first selection. An intent that matches no classifier leaves it as it was, so
     * onNewIntent keeps the current tab while a fresh onCreate falls back to COMPOSE.
     */
    private var currentType: AbstractDialerFragment.DialerTab? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        if (ApplicationLauncher.isDialerApp(this)) {
            // Unfinished onboarding on a non-vendor device swaps this activity for onboarding. The
            // return skips setContentView, so no tab is shown.
            if (!OnBoardingPreferences.isValidated(this) && !DeviceUtils2.isVendorDevice()) {
                finish()
                OnBoardingActivity.launch(this)
                return
            }
        }

        PreferencesManager.requestPreferences(this)

        setContentView(LayoutIds.dialer_mod_activity_main)

        selectTypeFromIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // selectTypeFromIntent reads getIntent(), so the new intent must be stored first or the
        // old one would be classified again.
        setIntent(intent)
        selectTypeFromIntent()
        // The keypad, shown or attached again with its restored text, takes the new number.
        supportFragmentManager.executePendingTransactions()
        // The cast holds because getFragment always builds a ComposeFragment for COMPOSE.
        if (currentType == AbstractDialerFragment.DialerTab.COMPOSE) {
            (getFragment(AbstractDialerFragment.DialerTab.COMPOSE) as ComposeFragment).handleDialIntent()
        }
    }

    override fun onPause() {
        // Pairs with onResume, where demo mode turns keep-screen-on on.
        KeyboardUtils.hideKeyboard(this)
        val preferences = PreferencesManager.preferences
        if (preferences.isInDemoMode) {
            VideoDemoManager.clearKeepScreenOn(this)
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        PreferencesManager.requestPreferences(this)

        if (DeviceUtils.isPhoneInCall(this)) {
            DeviceUtils.showInCallScreen(this)
        }

        val preferences = PreferencesManager.preferences
        if (preferences.isInDemoMode) {
            VideoDemoManager.keepScreenOn(this)
        }
    }

    private fun isContactsIntent(intent: Intent): Boolean {
        return "com.briledor.android.launcher.START_DIALER_ON_CONTACTS_SCREEN" == intent.action ||
                "com.briledor.android.launcher.START_CONTACTS" == intent.action ||
                "com.briledor.android.dialer.START_CONTACTS" == intent.action
    }

    private fun isCallLogsIntent(intent: Intent): Boolean {
        // ACTION_VIEW counts here only with the call-list MIME type. ACTION_VIEW on tel:555 fails
        // this test, so isDialerIntent matches it and it maps to COMPOSE.
        return "com.briledor.android.launcher.START_DIALER_ON_CALL_LOGS_SCREEN" == intent.action ||
                (Intent.ACTION_VIEW == intent.action && "vnd.android.cursor.dir/calls" == intent.type)
    }

    private fun isDialerIntent(intent: Intent): Boolean {
        return "com.briledor.android.launcher.START_DIALER_ON_DIALER_SCREEN" == intent.action ||
                "com.briledor.android.dialer.START_MAIN" == intent.action ||
                Intent.ACTION_CALL_BUTTON == intent.action ||
                Intent.ACTION_DIAL == intent.action ||
                (Intent.ACTION_VIEW == intent.action && "tel" == intent.scheme)
    }

    private fun getFragment(type: AbstractDialerFragment.DialerTab): AbstractDialerFragment {
        val index = type.ordinal
        var fragment = fragmentCache.get(index)
        if (fragment == null) {
            // This when is an expression without else, so it must cover every DialerTab. The
            // CALL_LOGS choice depends on whether this app runs as the launcher, and because the
            // result is cached, that choice is made once per activity.
            fragment = when (type) {
                AbstractDialerFragment.DialerTab.FAVORITE_CONTACTS -> FavoriteContactsFragment()
                AbstractDialerFragment.DialerTab.COMPOSE -> ComposeFragment()
                AbstractDialerFragment.DialerTab.CONTACTS -> ContactsFragment3()
                AbstractDialerFragment.DialerTab.CALL_LOGS ->
                    if (ApplicationLauncher.isLauncherApp(this)) {
                        CallLogsLauncherFragment()
                    } else {
                        CallLogsFragment2Compat()
                    }
            }
            fragmentCache.put(index, fragment)
        }
        return fragment
    }

    private fun selectTypeFromIntent() {
        if (intent != null) {
            if (isContactsIntent(intent)) {
                currentType = AbstractDialerFragment.DialerTab.CONTACTS
            }
            else if (isCallLogsIntent(intent))
            {
                currentType = AbstractDialerFragment.DialerTab.CALL_LOGS
            }
            else if (isDialerIntent(intent))
            {
                currentType = AbstractDialerFragment.DialerTab.COMPOSE
            }
        }

        if (currentType == null) {
            currentType = AbstractDialerFragment.DialerTab.COMPOSE
        }

        currentType?.let {
            showFragment(it)
        }
    }

    fun showFragment(type: AbstractDialerFragment.DialerTab) {
        // Set before updateDockSelection, which reads it.
        currentType = type
        updateDockSelection()

        val fragment = getFragment(type)
        val transaction = supportFragmentManager.beginTransaction()

        // Detach other fragments
        for (otherFragment in supportFragmentManager.fragments) {
            // The dock's fragment stays attached in its own container.
            if (!otherFragment.isDetached && otherFragment != fragment && otherFragment.id != ViewIds.dockMainDialerFragmentContainerView) {
                transaction.detach(otherFragment)
            }
        }

        // Add/attach requested fragment
        if (fragment.isDetached) {
            // A previously detached instance is re-attached and its view rebuilt. A new one is
            // added with tag mainFragment. One that is already attached only sees the others
            // detached.
            transaction.attach(fragment)
        }
        else if (!fragment.isAdded) {
            transaction.add(ViewIds.containerMainDialerFragmentContainerView, fragment, "mainFragment")
        }

        // Asynchronous; onNewIntent flushes it before touching ComposeFragment.
        transaction.commit()
    }

    private fun updateDockSelection() {
        val dockFragment = supportFragmentManager.findFragmentById(ViewIds.dockMainDialerFragmentContainerView)
        currentType?.let {
            (dockFragment as? DockFragment)?.setFragmentType(it)
        }
    }
}
