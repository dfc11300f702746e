/*
 * Wraps Firebase Analytics and Crashlytics behind static calls on the companion object.
 * logCrashlyticsStatus reads a manifest meta-data flag and writes a debug line only when
 * collection is off or the flag cannot be read. logEvent builds a Bundle from up to three
 * key/value pairs and sends it only when a Context is given. logSourcedEvent and setUserProperties
 * build names or loop over entries and then route through logEvent and setUserProperty, so they
 * share the same null-context skip.
 */
package app.analytics

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import app.util.LoggingUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class Analytics {

    companion object Manager {

        fun logCrashlyticsStatus(application: Application) {
            // Any failure lands in onFailure below: a missing package, a null metaData bundle, or
            // the thrown "key not found" when the flag is absent.
            val result = runCatching {
                val appInfo: ApplicationInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
                if (!appInfo.metaData.containsKey("firebase_crashlytics_collection_enabled")) {
                    throw Exception("key not found")
                }
                appInfo.metaData.getBoolean("firebase_crashlytics_collection_enabled")
            }
            // When the flag is true nothing is appended, so the message stays empty and no log
            // line is written.
            var message = ""
            result.onSuccess { enabled ->
                if (!enabled) {
                    message += "Crashlytics=off "
                }
            }
            result.onFailure {
                message += "Crashlytics=na "
            }
            if (message.isNotEmpty()) {
                Log.d("Acme Analytics", message)
            }
        }

        fun logEvent(
            context: Context?,
            event: String,
            key1: String? = null,
            value1: String? = null,
            key2: String? = null,
            value2: String? = null,
            key3: String? = null,
            value3: String? = null
        ) {
            // A pair is stored only when both its key and value are non-null. A repeated key is
            // overwritten by the later pair.
            val bundle: Bundle = Bundle()
            if (key1 != null && value1 != null) {
                bundle.putString(key1, value1)
            }
            if (key2 != null && value2 != null) {
                bundle.putString(key2, value2)
            }
            if (key3 != null && value3 != null) {
                bundle.putString(key3, value3)
            }
            // With a null context nothing is logged, not even the debug line.
            context?.let {
                LoggingUtils.logDebug(
                    "AnalyticsManager2",
                    "logEvent: event=" + event + " bundle=" + LoggingUtils.bundleToString(bundle)
                )
                // An empty bundle is sent as null, so an event without parameters carries no
                // bundle at all.
                FirebaseAnalytics.getInstance(context).logEvent(event, if (bundle.isEmpty()) null else bundle)
            }
        }

        fun logSourcedEvent(context: Context?, event: String, eventSuffix: String? = null, source: String?) {
            var eventName: String = event
            // For example, event "open" with suffix "menu" becomes "open_menu". With source
            // "home", it is logged with the parameter From=home.
            if (null != eventSuffix) {
                eventName = event + "_" + eventSuffix
            }
            if (null != source) {
                logEvent(context, eventName, "From", source)
            } else {
                logEvent(context, event)
            }
        }

        fun logThrowable(throwable: Throwable) {
            // Records the throwable as a non-fatal report on the shared Crashlytics instance.
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        fun setUserProperties(context: Context?, properties: Map<String, String>) {
            // A null context skips every entry. Otherwise each entry goes through setUserProperty
            // in the map's iteration order.
            if (context != null) {
                for ((key, value) in properties) {
                    Manager.setUserProperty(context, key, value)
                }
            }
        }

        fun setUserProperty(context: Context?, property: String, value: String?) {
            context?.let {
                LoggingUtils.logDebug(
                    "AnalyticsManager2",
                    "setUserProperty: property=" + property + " value=" + value
                )
                FirebaseAnalytics.getInstance(context).setUserProperty(property, value)
            }
        }
    }
}
