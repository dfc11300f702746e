/*
 * Stand-in for LocationServices of Play services location (com.google.android.gms:
 * play-services-location). The served library only asks the Play services app, which this
 * machine lacks. Its client answers from Android's LocationManager.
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
