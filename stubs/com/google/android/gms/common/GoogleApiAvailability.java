/*
 * Stand-in for GoogleApiAvailability of Play services (com.google.android.gms:play-services-base).
 * The served library asks the Play services app, which this machine lacks. The location
 * stand-in answers from Android's LocationManager, so the services count as available wherever
 * the device has one.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** SUCCESS when a LocationManager exists, SERVICE_MISSING otherwise. */
    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
