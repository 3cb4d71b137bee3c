/*
 * Publishes the device's last known location to observers as LocationData, but only while the app
 * is in the foreground and reporting is enabled. The constructor subscribes a listener to the
 * app-state monitor, so each switch to the foreground triggers a fresh broadcast. Every lookup
 * goes through findLastLocation, which also records whether a location permission let a provider
 * be chosen. The last non-null fix is cached and reported again when a later lookup finds nothing.
 */
package com.flurry.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationProvider extends DataProvider {
    /**
     * Last fix found; it is kept when later lookups return null, so a broadcast may carry an older
     * location.
     */
    private Location lastLocation;
    public boolean reportingEnabled = true;
    protected Observer listener;
    private boolean usingLocation = false;
    private AppStateMonitor pipeline;
    /**
     * Only state events update this; it stays false until the first one arrives, and until then
     * every lookup returns null.
     */
    private boolean inForeground = false;

    public LocationProvider(AppStateMonitor pipeline) {
        super("LocationProvider");
        this.listener = new Observer() {
            @Override
            public final void onEvent(Object o) {
                StateEvent stateEvent = (StateEvent) o;
                LocationProvider.this.inForeground = stateEvent.state == AppState.FOREGROUND;
                if (LocationProvider.this.inForeground) {
                    LocationProvider.this.sendLocation();
                }
            }
        };
        this.pipeline = pipeline;
        this.pipeline.subscribe(this.listener);
    }

    private Location findLastLocation() {
        Location location;
        // When reporting is off or the app is in the background, usingLocation keeps its previous
        // value.
        if (this.reportingEnabled && this.inForeground) {
            String provider = null;
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION") && !PermissionUtils.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                this.usingLocation = false;
                return null;
            } else if (PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                // fine permission allows the passive provider, coarse only the network one
                provider = "passive";
                this.usingLocation = true;
            } else {
                provider = "network";
                this.usingLocation = true;
            }
            LocationManager locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (!(locationManager == null || (location = locationManager.getLastKnownLocation(provider)) == null)) {
                return location;
            }
        }
        return null;
    }

    public final void setReportingEnabled(boolean enabled) {
        this.reportingEnabled = enabled;
        if (!this.reportingEnabled) {
            Logger.warn("LocationProvider", "Location analytics report is disabled, please enable it to improve your Flurry analytics metrics.");
        }
        // Queues a broadcast through runTask so observers learn the new flag even when no fix is
        // found.
        runTask(new Task() {
            @Override
            public final void execute() {
                LocationProvider.this.sendLocation();
            }
        });
    }

    public final void sendLocation() {
        Location found = findLastLocation();
        if (found != null) {
            this.lastLocation = found;
        }
        notifyObservers(new LocationData(this.reportingEnabled, this.usingLocation, this.lastLocation));
    }

    @Override
    public final void addObserver(final Observer observer) {
        super.addObserver(observer);
        // Sends the current data to the new observer only, so it need not wait for the next switch
        // to the foreground.
        runTask(new Task() {
            @Override
            public final void execute() {
                Location found = LocationProvider.this.findLastLocation();
                if (found != null) {
                    LocationProvider.this.lastLocation = found;
                }
                observer.onEvent(new LocationData(LocationProvider.this.reportingEnabled, LocationProvider.this.usingLocation, LocationProvider.this.lastLocation));
            }
        });
    }
}
