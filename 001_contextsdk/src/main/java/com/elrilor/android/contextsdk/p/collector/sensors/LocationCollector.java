package com.elrilor.android.contextsdk.p.collector.sensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrilor.android.contextsdk.SdkConfig;
import com.elrilor.android.contextsdk.p.observation.LocationObservation;
import com.elrilor.android.contextsdk.p.observation.OnNewObservationListener;
import com.elrilor.android.contextsdk.utils.LocationHelper;

import java.util.List;
import java.util.TimeZone;

/**
 * Load information needed to determine context calculation.
 */
public class LocationCollector implements SensorAsyncCollector, LocationListener {

    /**
     * Fixes whose accuracy radius is at or below this many meters finish collection at once;
     * coarser fixes are only kept as a fallback.
     */
    public static final float LOCATION_ACCURACY_THRESHOLD_DEFAULT = 60f; // meters
    // handler posts a runnable that ends the location collector on timeout
    public static final long TIMEOUT = 60 * 1000; // ms
    /**
     * If no fine enough network fix arrives within this delay, GPS is requested as well. The
     * network listener stays registered.
     */
    public static final long NETWORK_ONLY_TIMEOUT = 15 * 1000; // ms
    public static final String NAME = "LocationCollector";
    private static final String TAG = LocationCollector.class.getSimpleName();
    private static final long LOCATION_CACHE_LIFE = 60 * 1000; // ms
    private final float mAccuracyThreshold;
    private final Handler mHandler;
    private final LocationManager mLocationManager;
    private final OnNewObservationListener mOnNewObservationListener;
    // the last location we have
    private Location mLastLocation = null;
    /**
     * Posted TIMEOUT after start. It stops both providers, then reports the best coarse fix kept
     * so far, or reports unavailable if none arrived.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Location fetching timed out in LocationCollector");
            mLocationManager.removeUpdates(LocationCollector.this);
            if (mLastLocation == null) {
                mOnNewObservationListener.onObservationUnavailable(LocationCollector.this, true);
            } else {
                // Okay. Return last location if there is one
                if (SdkConfig.shouldDebugCollectors()) {
                    Log.d(TAG, "Falling back on Location from " + mLastLocation.getProvider());
                }
                mOnNewObservationListener.onNewObservation(LocationCollector.this, new LocationObservation(
                        mLastLocation, TimeZone.getDefault().getID()));
                mOnNewObservationListener.onObservationFinished(LocationCollector.this);
            }
        }
    };
    /**
     * Posted only when the network provider was started. It neither reports nor stops anything; it
     * adds GPS, so both providers feed onLocationChanged until the overall timeout.
     */
    private final Runnable mNetworkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // get all location providers currently present on the system
            final List<String> providers = mLocationManager.getProviders(true);
            // getProviders(true) lists only enabled providers, so a disabled GPS counts as absent
            // here.
            if (providers == null || !providers.contains(LocationManager.GPS_PROVIDER)) {
                // device has no GPS
                if (SdkConfig.shouldDebugCollectors()) {
                    Log.d(TAG, "Location not accurate enough from just network, but "
                            + "GPS is not available");
                }
            } else {
                if (SdkConfig.shouldDebugCollectors()) {
                    Log.d(TAG, "Location not accurate enough from just network, starting GPS");
                }
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        LocationCollector.this);
            }
        }
    };

    public LocationCollector(Context context, OnNewObservationListener onNewObservationListener) {
        this(context, onNewObservationListener, LOCATION_ACCURACY_THRESHOLD_DEFAULT);
    }

    public LocationCollector(Context context, OnNewObservationListener onNewObservationListener,
            float accuracyThreshold) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mOnNewObservationListener = onNewObservationListener;
        mAccuracyThreshold = accuracyThreshold;
        // Bound to the main looper, so both timeout runnables run on the main thread whatever
        // thread built the collector.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getCollectorName() {
        return NAME;
    }

    /**
     * Best fix seen so far in the current run, or null before any fix. startCollecting clears it;
     * stopCollecting does not, so between runs it holds the fix from the last run.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix stamped later than the device clock is clamped to now. For example, a fix 5 s in
        // the future gets the current time, so no observation carries a future timestamp.
        long now = System.currentTimeMillis();
        if (location.getTime() > now) {
            location.setTime(now);
        }

        // The comparison is inclusive, so with the default threshold a 60 m fix finishes
        // collection.
        if (location.getAccuracy() <= mAccuracyThreshold) {
            // remove timeout timers
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.removeCallbacks(mNetworkTimeoutRunnable);

            // remove this class as location listener
            mLocationManager.removeUpdates(this);
            // The reported observation uses this fix itself, not the merged mLastLocation.
            mLastLocation = LocationHelper.getBetterLocation(mLastLocation, location);
            // callback to notify new location was found
            mOnNewObservationListener.onNewObservation(this, new LocationObservation(location,
                    TimeZone.getDefault().getID()));
            mOnNewObservationListener.onObservationFinished(this);
        } else {
            // continue looking for better location
            if (SdkConfig.shouldDebugCollectors()) {
                Log.d(TAG, "Received new Location; waiting for more accurate measurement, "
                        + location.toString());
            }
            // Coarse fixes only feed the fallback that mTimeoutRunnable reports.
            mLastLocation = LocationHelper.getBetterLocation(mLastLocation, location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (SdkConfig.shouldDebugCollectors()) {
            Log.d(TAG, "Location provider (" + provider + ") has been disabled.");
        }
        // Disabling any single provider ends the whole collection, even while the other provider
        // is still listening.
        mLocationManager.removeUpdates(this);
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mNetworkTimeoutRunnable);
        mOnNewObservationListener.onObservationUnavailable(this, true);
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (SdkConfig.shouldDebugCollectors()) {
            Log.v(TAG, "Location provider (" + provider + ") has been enabled.");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (SdkConfig.shouldDebugCollectors()) {
            Log.v(TAG, "Location provider (" + provider + ") has had a status change: "
                    + status);
        }
    }

    @Override
    public void startCollecting() {
        mLastLocation = null;
        // get all location providers currently present on the system
        final List<String> providers = mLocationManager.getProviders(true);
        // The passive provider only relays fixes requested by other apps, so having it alone
        // counts as no location capability.
        if (providers == null || providers.isEmpty() || (providers.size() == 1
                && providers.get(0).equals(LocationManager.PASSIVE_PROVIDER))) {
            // device has no location capabilities that we will tap into
            if (SdkConfig.shouldDebugCollectors()) {
                Log.d(TAG, "No LocationProvider available.");
            }
            mOnNewObservationListener.onObservationUnavailable(this, true);
        } else {
            // device has at least one location provider
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                // use network; much faster
                mLocationManager
                        .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                if (SdkConfig.shouldDebugCollectors()) {
                    Log.v(TAG, "Network provider available, listening.");
                }
                // If Network isn't accurate enough, we'll request GPS
                mHandler.postDelayed(mNetworkTimeoutRunnable, NETWORK_ONLY_TIMEOUT);
            } else {
                // GPS (presumably) is all that's available
                if (SdkConfig.shouldDebugCollectors()) {
                    Log.v(TAG, "Only GPS provider available, listening.");
                }
                // Every enabled provider set that lacks the network provider lands here.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            // on timeout, report the last location if there is one,
            // otherwise report that no observation is available
            mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
        }
    }

    @Override
    public void stopCollecting() {
        // Reports nothing to the listener.
        mLocationManager.removeUpdates(this);
        // remove timeout timers
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mNetworkTimeoutRunnable);
    }
}
