/*
 * Builds string bundles and logs analytics events with them, with each event's parameters gathered
 * from the given context and preference state. No state is kept, so every method can be called on
 * its own.
 */
package app.action.dispatch;

import android.content.Context;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;
import app.launcher.favorites.PreferencesHelper;
import app.util.AndroidUtils;

public class LauncherBundles {

    /**
     * Wraps one key/value pair in a new bundle; the value may be null.
     */
    public static Bundle createBundle(String key, String value) {
        Bundle launchBundle = new Bundle();
        launchBundle.putString(key, value);
        return launchBundle;
    }

    /**
     * Only logs the event here: a null url logs it without parameters, otherwise with a one-entry
     * bundle keyed "Url".
     */
    public static void openInternalWebview(Context context, String url) {
        Bundle urlBundle = null;
        if(url != null) {
            urlBundle = createBundle("Url", url);

        }

        if(urlBundle != null) {
            AnalyticsHelper.logEventWithParams(context, "Start_internal_webview", urlBundle);
        } else {
            AnalyticsHelper.logEvent(context, "Start_internal_webview");
        }
    }

    /**
     * Snapshots layout preferences and device facts into one bundle and logs it under the caller's
     * event name; isDefaultHome is false when no default home package matches this app.
     */
    public static void startLauncherSettings(Context context, String event) {
        String defaultLauncherPackage = AndroidUtils.getDefaultLauncherPackage(context);
        Bundle settingsBundle = new Bundle();
        settingsBundle.putInt("columnsNumber", PreferencesHelper.getInstance(context).getColumnsNumber());
        settingsBundle.putString("nameFormat", PreferencesHelper.getInstance(context).getNameFormat());
        settingsBundle.putBoolean("isLowMemoryDevice", AndroidUtils.isLowMemoryDevice(context));
        settingsBundle.putBoolean("isDefaultHome", context.getPackageName().equals(defaultLauncherPackage));
        settingsBundle.putString("defaultHome", defaultLauncherPackage);
        AnalyticsHelper.logEventWithParams(context, event, settingsBundle);
    }
}
