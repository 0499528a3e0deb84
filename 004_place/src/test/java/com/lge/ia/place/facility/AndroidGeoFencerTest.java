/*
 * Drives AndroidGeoFencer with simulated GPS fixes and checks the enter, leave and registration
 * events it reports. It also checks that registration fails once the fence limit is reached. Each
 * walkTo lets a minute pass and then delivers one fix, so the fencer sees a steady stream of fresh
 * fixes.
 */
package com.lge.ia.place.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lge.ia.place.GeoFencer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidGeoFencerTest {
	private final List<String> events = new ArrayList<String>();
	private long time = System.currentTimeMillis();

	private final GeoFencer.GeoFencerEventListener listener = new GeoFencer.GeoFencerEventListener() {
		@Override
		public void onEntered(String requestId, String alias, Location location) {
			events.add("entered " + alias);
		}

		@Override
		public void onLeaved(String requestId, String alias, Location location) {
			events.add("left " + alias);
		}

		@Override
		public void onRegistered(String requestId, String alias, Location location, boolean succeed) {
			events.add("registered " + alias + " " + succeed);
		}
	};

	private Location at(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(126.978);
		// Each fix is stamped a minute after the last, starting a minute after the test's start.
		location.setTime(time += 60000);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private void walkTo(double latitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.simulateLocation(at(latitude));
		// Runs the callbacks the fix queued on the main looper before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsEnterAndLeaveAsPositionsCrossAFence() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AndroidGeoFencer fencer = new AndroidGeoFencer(app);
		String requestId = fencer.register(listener, "home", at(37.5665), 100);

		// 0.0035 degrees of latitude is about 390 m, outside the 100 m fence, so nothing is
		// reported; 37.5670 is about 55 m away and brings the enter.
		walkTo(37.5700); // 390 m north
		walkTo(37.5670); // 55 m
		walkTo(37.5660);
		// 37.5660 is still inside the fence, while 37.5600 is about 720 m south and brings the
		// leave.
		walkTo(37.5600);
		fencer.unregister(requestId);
		walkTo(37.5665);
		assertEquals(Arrays.asList("registered home true", "entered home", "left home"), events);

		// Home was unregistered, so this fills every slot the fencer allows and the next register
		// must return null.
		for (int i = 0; i < fencer.getMaxGeofences(); i++) {
			fencer.register(listener, "place" + i, at(37.0), 100);
		}
		assertNull(fencer.register(listener, "one too many", at(37.0), 100));
		assertEquals("registered one too many false", events.get(events.size() - 1));
	}
}
