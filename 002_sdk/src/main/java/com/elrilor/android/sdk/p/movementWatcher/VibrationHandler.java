package com.elrilor.android.sdk.p.movementWatcher;

import android.os.Handler;
import android.os.Looper;

import com.elrilor.android.contextsdk.p.movement.AccelerometerMatcher;
import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.debug.ReadingsDB;

/**
 * Runs accelerometer tests after a delay, repeating until a motion type matches, then reports its
 * speed to the MovementListener.
 */
public class VibrationHandler implements AccelerometerMatcher.AccelerometerMatcherListener {

    private final AROPlaceRecognizer mPlaceRecognizer;
    private final Handler mHandler;
    private final MovementListener mMovementListener;
    private final long mCurLot;
    private AccelerometerMatcher mAccelerometerMatcher;

    public VibrationHandler(AROPlaceRecognizer placeRecognizer, long curLot, MovementListener movementListener) {
        mPlaceRecognizer = placeRecognizer;
        mHandler = new Handler(Looper.getMainLooper());
        mMovementListener = movementListener;
        mCurLot = curLot;
        mAccelerometerMatcher = new AccelerometerMatcher(mPlaceRecognizer.getContext(), this);
    }

    @Override
    public void onMatch(AccelerometerMatcher.MotionType motionType, double [] samples, double magnitude, double [] normals, double [] power) {
        // A null motionType means no match. The test reruns straight away, so it keeps looping
        // until a match or cancel.
        if (motionType != null) {
            log(String.format("Detected Movement %s @ %.2f m/s", motionType.name(), motionType.mMetersPerSec));
            mMovementListener.onActivityChanged(motionType.mMetersPerSec);
        } else {
            // No match yet, test again
            mAccelerometerMatcher.runTest(false);
        }
    }

    public void testForMovement(long delay) {
        // A negative delay is ignored. Each call posts another start, and cancel removes all of
        // them.
        if(delay >= 0) {
            mHandler.postDelayed(mStartVibrationMonitor, delay);
        }
    }

    public void cancel() {
        mHandler.removeCallbacks(mStartVibrationMonitor);
        // Stops a test already in progress as well as any pending start.
        mAccelerometerMatcher.cancel();
    }

    private Runnable mStartVibrationMonitor = new Runnable() {
        @Override
        public void run() {
            mAccelerometerMatcher.runTest(false);
        }
    };

    private void log(String msg) {
        ReadingsDB.addReading(mPlaceRecognizer.getContext(), "VibrationHandler", msg, System.currentTimeMillis(), mCurLot);
    }

    /**
     * An interface to register to get change in activity level detected.
     */
    public static interface MovementListener {
        /**
         * Notifies about detected movement
         * @param metersPerSec speed of the detected movement type, in meters per second.
         */
        public void onActivityChanged(double metersPerSec);
    }
}
