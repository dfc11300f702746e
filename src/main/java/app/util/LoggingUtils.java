/*
 * Formats a Bundle as one line of text for logging. Its logDebug, logVarargs and logError entry
 * points have empty bodies, so calls made through them print nothing.
 */
package app.util;

import android.os.Bundle;

import java.util.Set;

public class LoggingUtils {
    public static String bundleToString(Bundle bundle) {
        if(bundle == null) {
            // A null bundle gives the text "null", and an empty bundle gives an empty string.
            return "null";
        }

        Set<String> keys = bundle.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            // Each entry adds "key=<key> value=<value> | "; for example, key id holding 5 adds
            // "key=id value=5 | ".
            stringBuilder.append("key=")
                    .append(key)
                    .append(" value=")
                    .append(bundle.get(key))
                    .append(" | ");
        }

        return stringBuilder.toString();
    }

    // No-op: logging is disabled.
    public static void logDebug(String TAG, String message) {
    }

    // No-op: logging is disabled.
    public static void logVarargs(String TAG, Object... params) {
    }

    // No-op: logging is disabled.
    public static void logError(String TAG, String message, Throwable t) {
    }
}
