/*
 * Takes a single barometric pressure reading per run. startCollecting reports unavailable at once
 * when the device has no pressure sensor. Otherwise it clears mPressure, registers at the fastest
 * rate and arms a 20-second timeout. The first event unregisters the listener, cancels the timeout
 * and sends a PressureObservation followed by the finished callback. If no event arrives in time,
 * the timeout reports unavailable and stops.
 */
package com.elrilor.android.contextsdk.p.collector.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.OnNewObservationListener;
import com.elrilor.android.contextsdk.p.observation.PressureObservation;

public class PressureCollector implements SensorAsyncCollector, SensorEventListener {

    private static final String TAG = PressureCollector.class.getSimpleName();
    private static final String NAME = "PressureCollector";

    private static final long TIME_OUT_DELAY = 20000; // 20 sec until timeout

    private final SensorManager mSensorManager;
    private final Handler mHandler = new Handler();
    private final Sensor mPressureSensor;

    private final OnNewObservationListener mOnNewObservationListener;

    /**
     * Set by the first reading and cleared on each start, so every later event of the same run
     * returns at the check in onSensorChanged.
     */
    private Float mPressure = null;
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mOnNewObservationListener.onObservationUnavailable(PressureCollector.this, false);
            stopCollecting();
        }
    };

    public PressureCollector(Context c, OnNewObservationListener onNewObservationListener)
            throws InstantiationException {
        mOnNewObservationListener = onNewObservationListener;
        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        // May be null; the check is deferred to startCollecting, so building the collector
        // succeeds on devices without a barometer.
        mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    @Override
    public String getCollectorName() {
        return NAME;
    }

    @Override
    public void startCollecting() {
        if (mPressureSensor == null) {
            Log.d(TAG, "No Pressure sensor available for Pressure Collector");
            mOnNewObservationListener.onObservationUnavailable(this, false);
        } else {
            mPressure = null;
            mSensorManager.registerListener(this, mPressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
            mHandler.postDelayed(mTimeoutRunnable, TIME_OUT_DELAY);
        }
    }

    @Override
    public void stopCollecting() {
        if (mPressureSensor != null) {
            // Unregistering by listener alone drops this collector from every sensor it is
            // registered for.
            mSensorManager.unregisterListener(this);
        }
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events queued before the unregister below takes effect still arrive; this guard keeps
        // the observation to one per run.
        if(mPressure != null) { return; } // we already got our measurement
        mSensorManager.unregisterListener(this);

        // For this sensor type, values[0] is the atmospheric pressure in hPa.
        mPressure = event.values[0];
        final Observation observation = new PressureObservation(mPressure, mPressureSensor, null);
        // remove timeout timer
        mHandler.removeCallbacks(mTimeoutRunnable);
        mOnNewObservationListener.onNewObservation(this, observation);
        mOnNewObservationListener.onObservationFinished(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
