package app.util;

import android.util.Log;

public class DebugLog {

    public static void logDebug(String TAG, String message) {
        Log.d(TAG, message);
    }

    /**
     * A single argument is logged through String.valueOf(), so null gives "null". Two or more are joined with a trailing
     * space, e.g. ("a", 1) gives "a 1 ". No arguments gives a null message.
     */
    public static void logVarargs(String TAG, Object... params) {
        String message = null;
        if(params != null && params.length == 1) {
            message = String.valueOf(params[0]);

        } else {
            if (params != null && params.length >= 2) {
                // The length only sets the initial capacity. The builder grows as needed.
                StringBuilder stringBuilder = new StringBuilder(params.length);
                for (int i = 0; i < params.length; i++) {
                    stringBuilder.append(params[i]).append(' ');
                }

                message = stringBuilder.toString();
            }
        }

        logDebug(TAG, message);
    }
}
