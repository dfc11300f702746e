/*
 * Hosts the settings screen in the window's content container, starting with a
 * PreferencesFragment. When the launching intent, or a later one, carries the voicemail action, it
 * scrolls that fragment to the voicemail number entry. Back and the up arrow share one path: from
 * any other fragment they return to a new main fragment, and only from the main one does the
 * activity close. Every pause parses and saves the preferences bundle.
 */
package com.briledor.android.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.briledor.android.launcher.preferences.PreferencesFragment;

import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsHelper;
import app.ui.keyboard.KeyboardAwareActivity;
import app.action.dispatch.LauncherBundles;
import app.launcher.favorites.PreferencesHelper;
import contacts.accounts.preferences.PreferencesManager;

public class PreferencesActivity extends KeyboardAwareActivity {

    public PreferencesFragment preferencesFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.initialize(getApplication());

        // Start Preferences
        LauncherBundles.startLauncherSettings(this, "Start Preferences");

        // Show preferences view
        showFragment(preferencesFragment = new PreferencesFragment());

        // Handle the voicemail action
        handleVoicemailIntent();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleVoicemailIntent read the new action instead of
        // the one the activity was created with.
        setIntent(intent);
        // Handle the voicemail action
        handleVoicemailIntent();
    }

    /**
     * When the activity was started with the voicemail action, goes to the
     * voicemail number preference.
     */
    public final void handleVoicemailIntent() {
        Intent intent = getIntent();
        if (intent != null && "com.briledor.android.launcher.START_PREFERENCES_ON_VOICEMAIL".equals(intent.getAction())) {
            if (preferencesFragment != null) {
                preferencesFragment.scrollToPreference(getString(R.string.preferences_voicemail_number_key));
            }
        }
    }

    @Override
    public void onPause() {
        // Runs before super.onPause so that changes are persisted each time the screen leaves the
        // foreground, not only when it is destroyed.
        PreferencesManager.INSTANCE.parseAndSavePreferences(this, PreferencesHelper.getInstance(this).getPreferencesBundle());
        super.onPause();
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is not added to the back stack, so system back would close the activity;
        // onBackPressed handles sub screens itself.
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();

        // The action bar can be null when the theme has none.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Go back to the main preferences screen from a sub screen
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && !(fragment instanceof PreferencesFragment)) {
            showFragment(preferencesFragment = new PreferencesFragment());
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
