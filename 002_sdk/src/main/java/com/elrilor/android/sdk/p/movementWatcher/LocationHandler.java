/*
 * Schedules a timed high-accuracy location fix on the main looper and reports the most accurate
 * reading to a BestLocationListener. getBestLocation(delay) posts mRequestLocation, which arms a
 * 60-second watchdog and asks the LocationProvider for a first reading; that reading's callback
 * schedules a second request, and the second callback reports the best saved location and clears
 * the running flag. mRunning keeps requests from overlapping, and cancel() removes every pending
 * runnable and resets it. Each step is logged to ReadingsDB with the lot value.
 */
package com.elrilor.android.sdk.p.movementWatcher;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.debug.ReadingsDB;
import com.lge.ia.place.LocationProvider;
import com.lge.ia.place.type.LocationAccuracy;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHandler {

    /**
     * Sentinel delay that makes getBestLocation return at once without scheduling anything.
     */
    public static long NO_GPS = -1;
    /**
     * End time, in epoch milliseconds, of the scheduled reading; 0 means none is scheduled.
     */
    private long mLastGPSReading;
    /**
     * Set when the first request goes out to now plus GPS_ON_TIME, so the first reading's callback
     * can time the final request.
     */
    private long mReadingExpiration;

    private Handler mHandler;
    private boolean mActive;

    private LocationProvider mLocationProvider;

    private final AROPlaceRecognizer mPlaceRecognizer;
    private final BestLocationListener mBestLocationListener;
    /**
     * True from the first request until the final reading, the watchdog or cancel(); both
     * listeners ignore readings while it is false.
     */
    private AtomicBoolean mRunning = new AtomicBoolean();
    private final long mCurLot;
    private Location mBestLocation;

    public LocationHandler(AROPlaceRecognizer placeRecognizer, long curLot, BestLocationListener bestLocationListener) {
        mPlaceRecognizer = placeRecognizer;
        mCurLot = curLot;
        mHandler = new Handler(Looper.getMainLooper());
        mBestLocationListener =bestLocationListener;
    }

    private static final long GPS_ON_TIME = 15*1000;
    private static final long SHORT_GPS_ON_TIME = 3*1000;
    /**
     * For delays over 15100 ms the request is posted so GPS runs the last 15 s before the target:
     * delay 60000 gives handlerDelay 45000 and an end at now+60000. Shorter delays, such as 5000,
     * post after 100 ms and end at now+15000.
     */
    public void getBestLocation(long delay) {
        if( delay == NO_GPS )
            return;

        long now = System.currentTimeMillis();
        long readingEndTime = now + GPS_ON_TIME;
        long handlerDelay = 100;
        if( (delay - 100) > GPS_ON_TIME ) {
            readingEndTime = now + delay;
            handlerDelay = delay - GPS_ON_TIME;
        }

        // A pending reading that ends between now and the new end time already covers this
        // request, so no second one is scheduled.
        if( readingEndTime >= mLastGPSReading && now <= mLastGPSReading ) {
            log(String.format("Skipping setupGPS at %.1f seconds for reading at %s", delay/1000.0f, timeStr(mLastGPSReading)));
            return;
        }

        mActive = true;
        if(mLocationProvider == null)
            mLocationProvider = mPlaceRecognizer.getPlaceManagerFacilities().getLocationProvider();
        mLastGPSReading = readingEndTime;

        mHandler.removeCallbacks(mRequestLocation);
        // postDelayed returns false when the looper cannot take the message; state is then reset
        // and the runnable is posted again on a fresh main-looper handler.
        if (mHandler.postDelayed(mRequestLocation, handlerDelay)) {
            log(String.format("Starting getBestLocation in %.1f seconds for %s", delay / 1000.0f, timeStr(readingEndTime)));
        } else {
            log(String.format("FAILED to start getBestLocation in %.1f seconds for %s", delay / 1000.0f, timeStr(readingEndTime)));
            mLastGPSReading = 0;
            mActive = false;
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(mRequestLocation, handlerDelay);
            log(String.format("Restarting handler"));
        }
    }

    public void cancel() {
        if(mActive) {
            mActive = false;
            if(mLastGPSReading == 0)
                log("turnOff GPS");
            else
                log("turnOff GPS. Last Reading @" + timeStr(mLastGPSReading));
        }
        mLastGPSReading = 0;
        mHandler.removeCallbacks(mWatchDog);
        mHandler.removeCallbacks(mRequestLocation);
        mHandler.removeCallbacks(mRequestFinalLocation);
        mRunning.set(false);
    }

    private Runnable mRequestLocation = new Runnable() {
        @Override
        public void run() {
            log("GPS requesting Location");
            // getAndSet lets only one request run at a time, and the previous best location is
            // cleared so readings from an earlier run are not reused.
            if(!mRunning.getAndSet(true)) {
                mBestLocation = null;
                mHandler.removeCallbacks(mWatchDog);
                // If the final reading never arrives, the watchdog reports a null location after
                // 60 s and frees the running flag.
                mHandler.postDelayed(mWatchDog, 60 * 1000);
                mReadingExpiration = System.currentTimeMillis() + GPS_ON_TIME;
                mLocationProvider.requestLocation(LocationAccuracy.HIGH, (int) GPS_ON_TIME, mEachReading);
                log("GPS requestLocation @" + timeStr(System.currentTimeMillis()) + " for reading at " + timeStr(mLastGPSReading));
            } else {
                log("Skipping GPS requestLocation @" + timeStr(System.currentTimeMillis()) + " since it is already running.");
            }
        }
    };
    private Runnable mWatchDog = new Runnable() {
        @Override
        public void run() {
            log("WatchDog reset");
            mRunning.set(false);
            mLastGPSReading = 0;
            mBestLocationListener.onBestLocation(LocationHandler.this, null);
        }
    };
    private LocationProvider.LocationEventListener mEachReading = new LocationProvider.LocationEventListener() {
        @Override
        public void onLocation(Location location) {
            if(!mRunning.get())
                return;
            long remainingTime = mReadingExpiration - System.currentTimeMillis();
            // The final request is timed so that it finishes within the 15 s window. If the first
            // reading arrives 2 s in, remaining is 13000, timeForReading is 5000 and delay is
            // 8000. From 6 s onward, delay is zero or less and the request is posted at once.
            long timeForReading = SHORT_GPS_ON_TIME + (GPS_ON_TIME - remainingTime);
            long delay = remainingTime - timeForReading;
            logLocation(location);
            saveBestLocation(location);
            if(delay > 0) {
                mHandler.postDelayed(mRequestFinalLocation, delay);
            } else {
                mHandler.post(mRequestFinalLocation);
            }
        }
    };
    private Runnable mRequestFinalLocation = new Runnable() {
        @Override
        public void run() {
            log("GPS requestLocation final @" + timeStr(System.currentTimeMillis()));
            mLocationProvider.requestLocation(LocationAccuracy.HIGH, (int) GPS_ON_TIME, mFinalReading);
        }
    };
    private LocationProvider.LocationEventListener mFinalReading = new LocationProvider.LocationEventListener() {
        @Override
        public void onLocation(Location location) {
            if(!mRunning.get())
                return;
            logLocation(location);
            saveBestLocation(location);
            // The watchdog is removed before reporting so the listener is not called a second time
            // with null.
            mHandler.removeCallbacks(mWatchDog);
            mRunning.set(false);
            mBestLocationListener.onBestLocation(LocationHandler.this, getBestLocation());
        }
    };

    private void saveBestLocation(Location location) {
        if(location != null) {
            // A smaller getAccuracy() value is a tighter radius in meters, so the lower value
            // wins; null readings never replace a saved one.
            if( mBestLocation == null || mBestLocation.getAccuracy() > location.getAccuracy()) {
                mBestLocation = location;
            }
        }
    }
    private Location getBestLocation() {
        return mBestLocation;
    }

    private CharSequence timeStr(long time) {
        return DateFormat.format("kk:mm:ss", time);
    }
    private void logLocation(Location location) {
        if(location != null) {
            logLocation(mPlaceRecognizer.getContext(), location, mCurLot);
        } else {
            ReadingsDB.addReading(mPlaceRecognizer.getContext(), "GPS", "null location", System.currentTimeMillis(), mCurLot);
        }
    }
    static void logLocation(Context context, Location location, long curLot) {
        ReadingsDB.addReading(context, "GPS", String.format("~%.3fm  %.3f m/s  @%.3f deg",
                              location.getAccuracy(), location.getSpeed(), location.getBearing()),
                              location.getLatitude(), location.getLongitude(), location.getAccuracy(), System.currentTimeMillis(),
                              curLot);
    }
    private void log(String msg) {
        ReadingsDB.addReading(mPlaceRecognizer.getContext(), "LocationHandler", msg, System.currentTimeMillis(), mCurLot);
    }
    /**
     * Returns the best reading so far; it is null until one arrives and is cleared at the start of
     * each new request.
     */
    public Location getLastLocation() {
        return mBestLocation;
    }

    public static interface BestLocationListener {
        void onBestLocation(LocationHandler locationHandler, Location location);
    }
}
