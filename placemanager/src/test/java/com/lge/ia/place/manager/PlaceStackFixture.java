package com.lge.ia.place.manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lge.ia.place.factory.ScheduledExecutorFactory;
import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.stubs.aro.AroServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The place stack as an app starts it, with the place manager, against the ARO server stand-in;
 * the user's positions are simulated fixes, and geofences are 500 m around a place. Each test
 * class runs in a process of its own, as the stack keeps state per process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaceStackFixture {
	static final double LAT = 37.5665;
	static final double LNG = 126.978;
	/** Where the user starts: 1.1 km south of the cafe. */
	static final double START = LAT - 0.01;
	static final String ARRIVED = "com.example.ARRIVED";

	/** The server's port; 0 takes a free one. */
	int port;
	AroServer server;
	Application app;
	PlaceManager placeManager;
	final List<String> events = new CopyOnWriteArrayList<String>();
	/** Stored places: a favourite, one visited three times, and one that is neither. */
	Place cafe;
	Place gym;
	Place shop;

	@Before
	public void setUp() throws Exception {
		AroServer.setTrustStoreProperties();
		server = AroServer.start(port);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE);
		// Android answers a Wi-Fi scan once it has results.
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -55, 2412)));
		cafe = storePlace("Cafe", LAT, "2024-01-01T00:00:00Z");
		gym = storePlace("Gym", LAT + 0.02, null);
		for (int day = 1; day <= 3; day++) {
			long start = Instant.parse("2024-01-01T18:00:00Z").toEpochMilli() + day * 86400000L;
			post("/v1/activities", new JSONObject().put("type", "stay")
					.put("startTime", Instant.ofEpochMilli(start).toString())
					.put("endTime", Instant.ofEpochMilli(start + 3600000).toString())
					.put("links", new JSONArray().put(new JSONObject().put("rel", "place")
							.put("href", "/v1/places/" + gym.getUniqueId()))));
		}
		shop = storePlace("Shop", LAT - 0.03, null);
	}

	@After
	public void tearDown() {
		if (placeManager != null) {
			placeManager.close();
		}
		server.stop();
	}

	private Place storePlace(String name, double lat, String favoritedAt) throws Exception {
		JSONObject place = post("/v1/places", new JSONObject().put("name", name)
				.put("location", "geo:" + lat + "," + LNG).put("radiusInMeters", 50)
				.put("favoritedAt", favoritedAt == null ? JSONObject.NULL : favoritedAt))
				.getJSONObject("place");
		return new Place(place.getString("id"), name, lat, LNG);
	}

	private JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path)
				.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(),
				StandardCharsets.UTF_8));
	}

	/**
	 * Creates the place manager with a listener that notes "entered X" and "left X". The stack's
	 * executor is made afresh as Executors makes it, but unwrapped, so that its queue shows.
	 */
	void start() throws Exception {
		Field executor = ScheduledExecutorFactory.class.getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(null, new ScheduledThreadPoolExecutor(1));
		placeManager = new PlaceManager(app, server.getBaseUrl(), new PlaceEventListener() {
			@Override
			public void onEntered(List<Place> places, float meters) {
				events.add("entered " + places.get(0).getName());
			}

			@Override
			public void onLeaved(Place place, List<Place> nextPlaces) {
				events.add("left " + place.getName());
			}

			@Override
			public void onGoingTo(Place place) {
			}

			@Override
			public void onAboutToLeave(Place place) {
			}

			@Override
			public void onCommute(Place startingPlace, Place endingPlace) {
			}

			@Override
			public void onRegisteredFavoritePlace(Place place, ResultStatus resultStatus) {
			}

			@Override
			public void onDetectRoleChanged(List<Place> places) {
			}

			@Override
			public void onNewFrequentlyVisitedPlace(List<Place> places) {
			}
		});
	}

	/** Starts at START, and waits for the fences around it. */
	void startAndFence() throws Exception {
		start();
		walkTo(START);
		await(() -> fenced(gym));
	}

	/** A fix at this latitude, then a minute passes. */
	void walkTo(double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(LNG);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.nanoTime() + 20000000000L; System.nanoTime() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Ten minutes pass: the stack's executor runs what it has scheduled, then the main looper. */
	static void tenMinutesPass() {
		for (Runnable task : ((ScheduledThreadPoolExecutor) ScheduledExecutorFactory.get()).getQueue()) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
	}

	/** Whether the place manager's logger recorded a geofence for the place. */
	static boolean fenced(Place place) {
		return logged("ADD_GEOFENCE : " + place.getName() + " - ");
	}

	/** Whether a log message starts so. */
	static boolean logged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	long count(String event) {
		return events.stream().filter(event::equals).count();
	}

	/** The reminder broadcast, or null. */
	Intent arrival() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (ARRIVED.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
