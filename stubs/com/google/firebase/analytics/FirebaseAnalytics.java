/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no served
 * registry offers. It sends nothing anywhere: events and user properties are written to the
 * Android log under the tag "FirebaseAnalytics" and kept in memory for this process.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String entry = params == null ? name : name + " " + params;
        synchronized (events) {
            events.add(entry);
        }
        Log.d(TAG, "logEvent: " + entry);
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
        Log.d(TAG, "setUserProperty: " + name + "=" + value);
    }
}
