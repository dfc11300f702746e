/*
 * Stand-in for LocationCallback of Play services location (com.google.android.gms:
 * play-services-location), which no served registry offers.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
