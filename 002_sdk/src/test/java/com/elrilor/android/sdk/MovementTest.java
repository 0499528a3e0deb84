/*
 * Checks how AROPlaceRecognizer classifies movement from linear-acceleration readings sent through
 * a shadow sensor. Each call to measure requests the current movement, sends 1100 seeded Gaussian
 * readings, and then waits for the database executor, where the matching runs. Reported movements
 * pile up in mMovements in call order, so one test can check several measurements in sequence.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.lge.ia.stubs.aro.AroServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MovementTest {
    private AroServer mServer;
    private AROPlaceRecognizer mRecognizer;
    private ShadowSensorManager mSensors;
    private Sensor mAccelerometer;
    private final List<AROPlaceRecognizer.AROMovement> mMovements = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mRecognizer = TestSupport.newRecognizer(mServer, new TestSupport.Events());
        mSensors = shadowOf(mRecognizer.getContext().getSystemService(SensorManager.class));
        // The sensor must be registered with the shadow manager before any request, so the
        // recognizer finds one to listen to.
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        mSensors.addSensor(mAccelerometer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Asks for the movement and feeds one test's worth of readings: noise of the given deviation on each axis. */
    private void measure(double deviation) throws Exception {
        // The listener appends each reported movement; the list is shared by every call in the
        // test, so order matters.
        mRecognizer.requestCurrentAROMovement(mMovements::add);
        // The fixed seed makes the noise the same on every run, so the classifications are
        // repeatable.
        Random random = new Random(1);
        // Each axis gets independent noise with mean 0 and the given standard deviation.
        for (int i = 0; i < 1100; i++) {
            mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer)
                    .setValues(new float[] {(float) (deviation * random.nextGaussian()),
                            (float) (deviation * random.nextGaussian()), (float) (deviation * random.nextGaussian())})
                    .build());
        }
        // The matcher works on the database executor.
        CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind the matcher's work; the await's result is ignored, so a
        // stuck executor shows up as a missing movement rather than a timeout.
        ExecutorServiceHelper.executeDatabase(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    @Test
    public void smallVibrationsAreStillAndStrongOnesRunning() throws Exception {
        measure(0.03);
        measure(3);
        // A deviation of 0.03 per axis is expected to read as STILL and 3 as RUNNING, in that
        // order.
        assertEquals(List.of(AROPlaceRecognizer.AROMovement.STILL, AROPlaceRecognizer.AROMovement.RUNNING), mMovements);
    }

    @Test
    public void readingsThatMatchNoMotionGiveNoMovementAndNoCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are captured rather than lost, so the test can assert
        // there were none; the finally block restores the previous handler even if measure throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crashes.add(throwable));
        try {
            measure(10);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // At a deviation of 10, nothing is expected to match: no movement is reported and no
        // thread crashes.
        assertEquals(List.of(), mMovements);
        assertEquals(List.of(), crashes);
    }
}
