/*
 * Stand-in for LocationResult of Play services location (com.google.android.gms:
 * play-services-location). The served library only asks the Play services app, which this
 * machine lacks.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /** Oldest first. */
    public List<Location> getLocations() {
        return locations;
    }
}
