/*
 * Stand-in for LocationServices of Play services location (com.google.android.gms:
 * play-services-location), which no served registry offers. Its client answers from Android's
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
