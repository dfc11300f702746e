/*
 * Stand-in for LocationCallback of Play services location (com.google.android.gms:
 * play-services-location). The served library only asks the Play services app, which this
 * machine lacks.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
