/*
 * Checks which last known location a LocationProvider sends when the app comes to the foreground,
 * depending on the location permissions granted. The helper builds a fresh provider for each
 * permission case, drops the snapshot sent on subscribing, then feeds the foreground event
 * straight to the provider's listener. With fine location allowed the passive location is sent,
 * with only coarse the network one, and with neither no location at all.
 */
package com.flurry.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /** What a fresh provider sends its observer when the app comes to the foreground. */
    private static LocationData sentOnForeground() {
        // A new provider each time keeps a choice made under earlier permissions from carrying
        // over.
        LocationProvider provider = new LocationProvider(new AppStateMonitor());
        List<Object> events = new ArrayList<>();
        provider.addObserver(events::add);
        // Without this clear the snapshot would sit first in the list and the single-event check
        // would fail.
        events.clear(); // drop the snapshot that addObserver sends
        provider.listener.onEvent(new StateEvent(AppState.FOREGROUND));
        // Exactly one event must follow the foreground state.
        assertEquals(1, events.size());
        return (LocationData) events.get(0);
    }

    @Test
    public void foregroundSendsLocationFromTheProviderThePermissionsAllow() {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before any provider is built, since providers are made inside the helper after
        // this.
        AppContext.setContext(app);
        ShadowLocationManager locations =
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Each location is named after its source, so the provider name tells which one was sent.
        locations.setLastKnownLocation("passive", new Location("passive"));
        locations.setLastKnownLocation("network", new Location("network"));

        shadowOf(app).grantPermissions(FINE, COARSE);
        LocationData fine = sentOnForeground();
        assertEquals("passive", fine.location.getProvider());
        // usingLocation stays true with either permission and turns false only when both are
        // denied.
        assertTrue(fine.usingLocation);

        shadowOf(app).denyPermissions(FINE);
        LocationData coarse = sentOnForeground();
        assertEquals("network", coarse.location.getProvider());
        assertTrue(coarse.usingLocation);

        shadowOf(app).denyPermissions(COARSE);
        LocationData none = sentOnForeground();
        assertNull(none.location);
        assertFalse(none.usingLocation);
    }
}
