/*
 * Checks the SDK's one-shot movement measurement, which reads linear acceleration, classifies it
 * and reports once through a MovementListener. setUp registers a shadow linear-acceleration sensor
 * with the sensor manager. measure starts a request, pushes 1100 seeded Gaussian readings to the
 * registered listeners and then drains the database executor, where the matching runs, so any
 * callback has arrived before the assertions. Each callback is stored as an array of state,
 * estimated mph and mean acceleration, which the tests read back by position.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CurrentMovementTest {
    private AroContextualSdk mSdk;
    private ShadowSensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * Entry layout is {MotionState, Double mph, double[] means}; the assertions cast each slot by
     * that index.
     */
    private final List<Object[]> mMovements = new ArrayList<>();

    @Before
    public void setUp() {
        mSdk = TestSupport.newSdk("https://127.0.0.1:8443");
        mSensorManager = shadowOf(mSdk.getContext().getSystemService(SensorManager.class));
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        mSensorManager.addSensor(mAccelerometer);
    }

    /** Feeds one test's worth of readings (three axes of noise with the given deviation). */
    private void measure(double deviation) throws InterruptedException {
        mSdk.getCurrentMovement(new AroContextualSdk.MovementListener() {
            @Override
            public void onMovement(AroContextualSdk.MotionState state, double estimatedMph, double[] accelMean) {
                mMovements.add(new Object[] {state, estimatedMph, accelMean});
            }
        }, true);
        // Seed 1 gives the same readings on every run, so the classifications asserted below
        // repeat.
        Random random = new Random(1);
        // Each reading has three independent values, one per axis, scaled by the deviation; at
        // 0.03 nearly all of them fall within about ±0.09.
        for (int i = 0; i < 1100; i++) {
            mSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer)
                    .setValues(new float[] {(float) (deviation * random.nextGaussian()),
                            (float) (deviation * random.nextGaussian()), (float) (deviation * random.nextGaussian())})
                    .build());
        }
        // The matcher works on the database executor.
        TestSupport.drainDatabaseExecutor();
    }

    @Test
    public void smallVibrationsAreStillAndStrongOnesRunning() throws Exception {
        measure(0.03);
        assertEquals(1, mMovements.size());
        assertEquals(AroContextualSdk.MotionState.STILL, mMovements.get(0)[0]);
        assertEquals(0.0, (Double) mMovements.get(0)[1], 1e-9);
        // The mean array reported for one measurement has 16 entries.
        assertEquals(16, ((double[]) mMovements.get(0)[2]).length);
        // The sensor is released after one test.
        assertTrue(mSensorManager.getListeners().isEmpty());

        measure(3);
        assertEquals(2, mMovements.size());
        assertEquals(AroContextualSdk.MotionState.RUNNING, mMovements.get(1)[0]);
        // With deviation 3 the readings classify as RUNNING with an estimate of exactly 5.0 mph.
        assertEquals(5.0, (Double) mMovements.get(1)[1], 1e-9);
    }

    @Test
    public void readingsThatMatchNoMotionGiveNoCallbackAndNoCrash() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        // The previous default handler is saved and restored in finally; in between, throwables
        // uncaught on other threads, such as the database executor, are collected instead of
        // escaping.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                crashes.add(throwable);
            }
        });
        try {
            // Deviation 10 gives readings that match no motion state.
            measure(10);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Both lists must be empty: no movement was reported and no thread threw.
        assertArrayEquals(new Object[0], mMovements.toArray());
        assertArrayEquals(new Object[0], crashes.toArray());
    }
}
