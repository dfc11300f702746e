/*
 * Sets up process-wide state once per process start. MultiDex is installed in attachBaseContext,
 * and then onCreate runs its initializers in a fixed order, starting with the version record and
 * ending with the preferences save. Along the way it registers itself with ProcessLifecycleOwner,
 * whose foreground and background callbacks are empty here. It also registers an apps-changed
 * receiver on Android 8.0 and later, and a contact preferences receiver whose handle is kept in a
 * field. The final step parses and saves the preferences bundle, the same call PreferencesActivity
 * makes on every pause.
 */
package com.briledor.android.launcher;

import android.content.Context;
import android.os.Build;

import com.briledor.android.modules.idssimo.managers.LanmezoManager;
import com.briledor.android.modules.launcher.receivers.AppsChangedReceiver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.util.VersionsHistoryPreference;
import app.analytics.Analytics;
import app.launcher.favorites.ContactPreferencesReceiver;
import app.launcher.favorites.FavoriteAppsStore;
import app.launcher.favorites.PreferencesHelper;
import contacts.accounts.preferences.PreferencesManager;
import app.launcher.favorites2.FavoriteAppsManager;

public class HomeApplication extends MultiDexApplication implements LifecycleObserver {


    /**
     * Holds the receiver returned by register, so that the same instance is the one that can later
     * be unregistered.
     */
    public ContactPreferencesReceiver contactPreferencesReceiver = null;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Record the current version
        VersionsHistoryPreference.Companion.recordCurrentVersion(this);

        // Initialize the lanmezo manager
        LanmezoManager.INSTANCE.initialize(this);

        // Initialize the favorite app store
        FavoriteAppsStore.INSTANCE.init(this);

        // Add application foreground/background listener
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Register the app change broadcast receiver on Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 stops delivering most implicit broadcasts to manifest-declared
            // receivers, so this one is registered at runtime and lasts only as long as the
            // process.
            AppsChangedReceiver.Companion.register(this);
        }

        // Load the favorites manager
        FavoriteAppsManager.INSTANCE.load(this);

        // Initialize the analytics
        Analytics.Manager.logCrashlyticsStatus(this);

        if (contactPreferencesReceiver != null) unregisterReceiver(contactPreferencesReceiver);

        // Create the preferences broadcast receiver
        if (contactPreferencesReceiver == null) {
            contactPreferencesReceiver = ContactPreferencesReceiver.Companion.register(this);
        }

        // Save preferences
        PreferencesManager.INSTANCE.parseAndSavePreferences(this, PreferencesHelper.getInstance(this).getPreferencesBundle());

    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
     * after the last one stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {

    }
}
