/*
 * Checks how the SDK's one-shot current-location request picks its answer from fixes fed through
 * Robolectric's shadow location manager. setUp builds an SDK against a local address and turns on
 * location and both the network and GPS providers, so collection can start in every test unless a
 * test turns them off. The helper registers a listener that appends each answer to the shared
 * result list. Tests feed fixes, run the main looper so posted work is delivered, and then check
 * how many answers arrived and which fix was chosen.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import com.elrilor.android.contextsdk.apiobjects.GeoUri;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {
    private AroContextualSdk mSdk;
    private ShadowLocationManager mLocationManager;
    private final List<GeoUri> mResults = new ArrayList<>();
    /**
     * Five seconds before the clock, so even the latest simulated fix at mNow + 2000 is still
     * about three seconds in the past.
     */
    private final long mNow = System.currentTimeMillis() - 5000;

    @Before
    public void setUp() {
        mSdk = TestSupport.newSdk("https://127.0.0.1:8443");
        mLocationManager = shadowOf(mSdk.getContext().getSystemService(LocationManager.class));
        mLocationManager.setLocationEnabled(true);
        mLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void getCurrentLocation() {
        mSdk.getCurrentLocation(new AroContextualSdk.CurrentLocationListener() {
            @Override
            public void onCurrentLocation(GeoUri location) {
                mResults.add(location);
            }
        });
    }

    @Test
    public void theFirstFineFixIsTheCurrentLocation() {
        getCurrentLocation();
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.60, -122.30, 500, mNow));
        // Idling the main looper runs anything posted to it, so a callback for this 500 m fix
        // would show up here; none comes because it is not fine enough.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mResults.isEmpty());
        // A 20 m fix is fine enough, so it ends the request as soon as the looper runs.
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.61, -122.31, 20, mNow + 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mResults.size());
        assertEquals(47.61, mResults.get(0).getLatitude(), 1e-9);
        assertEquals(20f, mResults.get(0).getAccuracy(), 0);
        // Collection stopped at the first fine fix.
        assertTrue(mLocationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutAFineFixTheBestCoarseOneIsGivenAtTheTimeout() {
        getCurrentLocation();
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.60, -122.30, 300, mNow));
        // More accurate: kept.
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.62, -122.32, 150, mNow + 1000));
        // Newer but 250 m less accurate: not kept.
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.64, -122.34, 400, mNow + 2000));
        // Moving the looper 61 seconds ahead passes the timeout; the one answer is the 150 m fix,
        // which beat the 300 m one and was not replaced by the later 400 m one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, mResults.size());
        assertEquals(47.62, mResults.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void withoutAProviderTheListenerGetsNull() {
        // With both providers off, the listener is called with null before any looper work runs,
        // so no idle call is needed before the assertions.
        mLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        getCurrentLocation();
        assertEquals(1, mResults.size());
        assertNull(mResults.get(0));
    }
}
