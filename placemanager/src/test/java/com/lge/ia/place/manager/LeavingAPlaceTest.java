/*
 * Checks that leaving a place gives onLeaved, and that step counting runs only while the user is
 * inside it. START lies 1.1 km south of the cafe, outside its fence.
 */
package com.lge.ia.place.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lge.ia.place.facility.AndroidMovementSensor;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;

public class LeavingAPlaceTest extends PlaceStackFixture {

	@Test
	public void givesOnLeaved() throws Exception {
		startAndFence();
		walkTo(LAT);
		await(() -> events.contains("entered Cafe"));

		walkTo(START);
		await(() -> events.contains("left Cafe"));
	}

	@Test
	public void stepsAreNoLongerCountedOnceThePlaceIsLeft() throws Exception {
		// Robolectric offers no step detector unless one is added, so without this no
		// AndroidMovementSensor could register.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(
				ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
		startAndFence();
		walkTo(LAT);
		await(() -> events.contains("entered Cafe"));
		assertTrue(shadowOf(app.getSystemService(SensorManager.class)).getListeners().stream()
				.anyMatch(listener -> listener instanceof AndroidMovementSensor));

		walkTo(START);
		await(() -> events.contains("left Cafe"));
		// The listener is already unregistered once the leave is reported.
		assertTrue(shadowOf(app.getSystemService(SensorManager.class)).getListeners().stream()
				.noneMatch(listener -> listener instanceof AndroidMovementSensor));
	}
}
