package com.lge.ia.place.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lge.ia.place.GeoFenceObserver;
import com.lge.ia.place.GeoFencer;
import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.facility.AndroidGeoFencer;
import com.lge.ia.place.facility.AndroidLocationProvider;
import com.lge.ia.place.factory.ScheduledExecutorFactory;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceManagerTest {

	private static void walkTo(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	/** Ten minutes pass: the shared executor runs what it has scheduled, then the main looper. */
	private static void tenMinutesPass() {
		for (Runnable task : ((ScheduledThreadPoolExecutor) ScheduledExecutorFactory.get()).getQueue()) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
	}

	/**
	 * A manager whose place lists each answer with no places and this status; logs to events. The
	 * shared executor is made afresh as Executors makes it, but unwrapped, so that its queue shows.
	 */
	private GeoFenceManager newManager(ResultStatus status, List<String> events) throws Exception {
		return newManager(status, events, new AndroidGeoFencer(RuntimeEnvironment.getApplication()));
	}

	private GeoFenceManager newManager(ResultStatus status, List<String> events, GeoFencer geoFencer)
			throws Exception {
		Field executor = ScheduledExecutorFactory.class.getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(null, new ScheduledThreadPoolExecutor(1));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		UserPlaceInformant informant = (UserPlaceInformant) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {UserPlaceInformant.class},
				(proxy, method, args) -> {
					((PlaceResultListener) args[0]).onResultPlaces(new ArrayList<Place>(), status);
					return true;
				});
		return new GeoFenceManager(geoFencer,
				new GeoFenceObserver.Criteria.Builder().setRadiusMeter(100).build(null), informant,
				new AndroidLocationProvider(app), null, () -> { }, place -> { }, id -> false,
				(event, data) -> events.add(event));
	}

	@Test
	public void leavingTheBoundaryRestartsOnceAroundTheNewPosition() throws Exception {
		List<String> events = new ArrayList<String>();
		// The user has no places: only the boundary fence (900 km) is registered.
		newManager(ResultStatus.ofSuccess(), events);

		walkTo(0); // the first fix: the boundary around it
		walkTo(0.1);
		walkTo(10); // 1,100 km away: out of the boundary, which restarts around here
		walkTo(5); // within both the new boundary and the old one
		walkTo(14); // within the new boundary only
		assertEquals(2, events.stream().filter("INIT_GEOFENCE"::equals).count());
	}

	@Test
	public void aPlaceAddedToFullFencesRestartsThem() throws Exception {
		List<String> events = new ArrayList<String>();
		GeoFenceManager manager = newManager(ResultStatus.ofSuccess(), events,
				new AndroidGeoFencer(RuntimeEnvironment.getApplication()) {
					@Override
					public int getMaxGeofences() {
						return 1;
					}
				});

		walkTo(0); // the boundary fence takes the one there is
		manager.addGeofencePlace(new Place("cafe", "Cafe", 0.001, 0));
		assertEquals(2, events.stream().filter("INIT_GEOFENCE"::equals).count());
	}

	@Test
	public void failedListsRetryOnceTenMinutesLaterUnlessCleared() throws Exception {
		List<String> events = new ArrayList<String>();
		GeoFenceManager manager = newManager(
				ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED), events);

		walkTo(0); // both lists fail
		tenMinutesPass();
		walkTo(0); // the retry's fix: both fail again
		assertEquals(2, events.stream().filter("INIT_GEOFENCE"::equals).count());
		manager.clear();
		tenMinutesPass();
		assertEquals(2, events.stream().filter("INIT_GEOFENCE"::equals).count());
	}
}
