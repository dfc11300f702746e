package com.briledor.android.launcher;

import android.content.Context;
import android.os.Build;

import com.briledor.android.modules.lanmezo.managers.LanmezoManager;
import com.briledor.android.modules.launcher.receivers.AppsChangedReceiver;

import e.q.h_2;
import e.q.m_2;
import e.q.u;
import e.q.v;
import e.t.a;
import e.t.b;

import app.util.VersionsHistoryPreference;
import app.analytics.Analytics;
import app.launcher.favorites.ContactPreferencesReceiver;
import app.launcher.favorites.FavoriteAppsStore;
import app.launcher.favorites.PreferencesHelper;
import contacts.accounts.preferences.PreferencesManager;
import app.launcher.favorites2.FavoriteAppsManager;

public class HomeApplication extends b implements m_2 {


    public ContactPreferencesReceiver broadcastReceiver = null;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a.k(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Record the current version
        VersionsHistoryPreference.INSTANCE.recordCurrentVersion(this);

        // Initialize the lanmezo manager
        LanmezoManager.INSTANCE.initialize(this);

        // Initialize the favorite app store
        FavoriteAppsStore.INSTANCE.init(this);

        // Add application foreground/background listener
        v.k().a().a(this);

        // Register the app change broadcast receiver on Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppsChangedReceiver.Companion.register(this);
        }

        // Load the favorites manager
        FavoriteAppsManager.INSTANCE.load(this);

        // Initialize the analytics
        Analytics.INSTANCE.initialize(this);

        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);

        // Create the preferences broadcast receiver
        if (broadcastReceiver == null) {
            broadcastReceiver = ContactPreferencesReceiver.Companion.create(this);
        }

        // Save preferences
        PreferencesManager.INSTANCE.parseAndSavePreferences(this, PreferencesHelper.getInstance(this).getPreferencesBundle());

    }

    @u(h_2.a.ON_START)
    public void onAppForegrounded() {

    }


    @u(h_2.a.ON_STOP)
    public void onAppBackgrounded() {

    }
}
