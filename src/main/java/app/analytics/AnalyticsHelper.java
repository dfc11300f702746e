/*
 * Static helpers that send named events, with or without a parameter bundle, to the Firebase
 * Analytics instance for a context, and pass throwables on to Analytics.Manager; initialize has an
 * empty body and does nothing.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * @deprecated AnalyticsHelper class is deprecated.
 * You should not use this in any case.
 */
@Deprecated
public class AnalyticsHelper
{
    public static void initialize(Application application)
    {
    }

    public static void logEvent(Context context, String eventName)
    {
        // A null bundle logs the event without parameters.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }

    public static void logEventWithParams(Context context, String eventName, Bundle params)
    {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public static void logThrowable(Throwable throwable)
    {
        Analytics.Manager.logThrowable(throwable);
    }
}
