/*
 * Records a fixed-length burst of three-axis magnetometer samples and reports it as one
 * observation. startCollecting resets the sample index, allocates one array per axis of
 * RECORD_LENGTH_SEC * SAMPLING_FREQ entries, arms a 10-second timeout and only then registers the
 * listener, so onSensorChanged always writes into fresh arrays. Each event fills the next slot.
 * The first event after the arrays are full packs them into mRawData, sends the observation and
 * the finished callback, and calls stopCollecting, which also cancels the timeout. If the timeout
 * runs first, the listener hears unavailable and sampling stops.
 */
package com.elrilor.android.contextsdk.p.collector.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.elrilor.android.contextsdk.p.observation.MagnetometerObservation;
import com.elrilor.android.contextsdk.p.observation.OnNewObservationListener;

/**
 * A class for reading in samples from the magnetometer.
 */
public class MagnetometerCollector implements SensorAsyncCollector, SensorEventListener {

    public static final String NAME = "MagnetometerCollector";
    private final static long TIMEOUT_MS = 10 * 1000; // ms
    /**
     * Requested delay between events in microseconds, found by integer division; a SAMPLING_FREQ
     * of 50 would give 20000. The platform treats it as a hint, so events can come faster or
     * slower.
     */
    private static int SAMPLE_INTERVAL_IN_MICROSECONDS = 1000000
            / MagnetometerObservation.SAMPLING_FREQ;
    /**
     * A Handler built with no argument binds to the looper of the thread that creates the
     * collector, so the timeout runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Sensor mMagnetometer;
    // to indicate whether we are currently recording
    private boolean isRecording;
    // cancels sampling and reports no observation on timeout
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mOnNewObservationListener.onObservationUnavailable(
                    MagnetometerCollector.this, false);
            stopCollecting();
        }
    };
    private long mSampleStartingTimestamp;
    private SensorManager mSensorManager;
    double[][] mRawData; // the raw data samples collected (to fill)
    double xData[], yData[], zData[];
    // to index the position in the final array
    int mRecordingIndex;
    private OnNewObservationListener mOnNewObservationListener;

    public MagnetometerCollector(Context c, OnNewObservationListener onNewObservationListener)
            throws InstantiationException {
        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Construction fails here rather than at start, so later methods can use mMagnetometer
        // without a null check.
        if (mMagnetometer == null) {
            throw new InstantiationException("MagnetometerCollector cannot find a magnetometer");
        }
        mOnNewObservationListener = onNewObservationListener;
    }

    @Override
    public String getCollectorName() {
        return NAME;
    }

    @Override
    public void startCollecting() {
        isRecording = true;
        mSampleStartingTimestamp = System.currentTimeMillis();
        // The 10-second timeout bounds the whole burst: if fewer than RECORD_LENGTH_SEC *
        // SAMPLING_FREQ events arrive in that time, the run ends unavailable with no partial data.
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_MS);
        mRawData = new double[3][MagnetometerObservation.RECORD_LENGTH_SEC
                * MagnetometerObservation.SAMPLING_FREQ];
        xData =
                new double[MagnetometerObservation.RECORD_LENGTH_SEC
                        * MagnetometerObservation.SAMPLING_FREQ];
        yData =
                new double[MagnetometerObservation.RECORD_LENGTH_SEC
                        * MagnetometerObservation.SAMPLING_FREQ];
        zData =
                new double[MagnetometerObservation.RECORD_LENGTH_SEC
                        * MagnetometerObservation.SAMPLING_FREQ];
        mRecordingIndex = 0;
        mSensorManager.registerListener(this, mMagnetometer, SAMPLE_INTERVAL_IN_MICROSECONDS);
    }

    @Override
    public void stopCollecting() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mMagnetometer);
        }
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sample that finds the arrays full is not stored; it only triggers the hand-off
        // below.
        if (mRecordingIndex < MagnetometerObservation.RECORD_LENGTH_SEC
                * MagnetometerObservation.SAMPLING_FREQ) {
            xData[mRecordingIndex] = event.values[0];
            yData[mRecordingIndex] = event.values[1];
            zData[mRecordingIndex] = event.values[2];
            mRecordingIndex++;
        } else {
            // enough samples collected, push the data into the array and finish
            if (isRecording) {
                // Events queued before the unregister takes effect still land here; clearing
                // isRecording first keeps the observation and finished callback to once per run.
                isRecording = false;
                mRawData[0] = xData;
                mRawData[1] = yData;
                mRawData[2] = zData;
                MagnetometerObservation magObs =
                        new MagnetometerObservation(mSampleStartingTimestamp, mRawData);
                mOnNewObservationListener.onNewObservation(this, magObs);
                mOnNewObservationListener.onObservationFinished(this);
                stopCollecting();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
