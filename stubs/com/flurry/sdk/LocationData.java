// Stand-in for the analytics SDK's location report.
package com.flurry.sdk;

import android.location.Location;

public class LocationData {
    final boolean reportingEnabled;
    final boolean usingLocation;
    final Location location;

    public LocationData(boolean reportingEnabled, boolean usingLocation, Location location) {
        this.reportingEnabled = reportingEnabled;
        this.usingLocation = usingLocation;
        this.location = location;
    }
}
