/*
 * Feeds simulated sensor events to the activity and movement sensors and checks what they report.
 * The accelerometer windows differ only in how far the vertical magnitude swings around 9.81. The
 * expected list shows which sequence of activities those swings must produce.
 */
package com.lge.ia.place.facility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lge.ia.place.ActivitySensor.ActivityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidMotionSensorsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));

	/** One window of accelerometer samples whose magnitude swings by the given amount. */
	private void shake(Sensor accelerometer, float swing) {
		// Fifty samples alternate between 9.81 + swing and 9.81 - swing; with x and y at zero the
		// magnitude is just the z value.
		for (int i = 0; i < 50; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
					new float[] {0, 0, 9.81f + (i % 2 == 0 ? swing : -swing)}).build());
		}
	}

	@Test
	public void activitySensorReportsEachChangeOfActivity() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		AndroidActivitySensor sensor = new AndroidActivitySensor(app);
		List<ActivityType> activities = new ArrayList<ActivityType>();
		sensor.register(activities::add);

		shake(accelerometer, 0.02f);
		// Four windows before unregister give three entries, so one window repeats the activity
		// before it and adds nothing: only changes are reported.
		shake(accelerometer, 0.05f);
		shake(accelerometer, 3f);
		shake(accelerometer, 0.5f);
		sensor.unregister();
		// After unregister no further activity is expected.
		shake(accelerometer, 0f);
		assertEquals(Arrays.asList(ActivityType.STILL, ActivityType.ON_FOOT, ActivityType.IN_VEHICLE),
				activities);
	}

	@Test
	public void movementSensorReportsOnceTheStepsAreWalked() {
		Sensor stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		sensors.addSensor(stepDetector);
		List<Double> movements = new ArrayList<Double>();
		new AndroidMovementSensor(app).register(movements::add, 3);

		for (int step = 0; step < 5; step++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepDetector,
					new float[] {1f}).build());
		}
		// With a threshold of 3, five steps give exactly one report of 3.0; the two extra steps do
		// not reach a second.
		assertEquals(Arrays.asList(3.0), movements);
	}
}
