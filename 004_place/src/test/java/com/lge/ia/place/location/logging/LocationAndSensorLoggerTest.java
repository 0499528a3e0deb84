/*
 * Runs LocationAndSensorLogger for half an hour of simulated time. A Wi-Fi scan and a battery
 * broadcast are always there, while a fix and two sensor readings come only in the second
 * recording. The test checks that both recordings come back in one report, in order, with absent
 * readings as null. It also checks that the reported records are gone from the database and that
 * nothing more is reported after close.
 */
package com.lge.ia.place.location.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.lge.ia.place.facility.AndroidLocationProvider;
import com.lge.ia.place.facility.AndroidWIFISensor;
import com.lge.ia.place.location.logging.LocationAndSensorLogger.LocationAndSensorInfo;
import com.lge.ia.place.location.logging.database.LoggingSQLiteDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LocationAndSensorLoggerTest {

	@Test
	public void recordsEachIntervalAndReportsWhatItRecorded() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(light);
		sensors.addSensor(accelerometer);
		// A sticky broadcast stays readable after sending, so the logger can read charging, level
		// 80 and scale 100 at any recording.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -55, 2412)));
		LoggingSQLiteDatabase database = new LoggingSQLiteDatabase(app);
		List<List<LocationAndSensorInfo>> reports = new ArrayList<List<LocationAndSensorInfo>>();
		// 30 * 60000 and 10 * 60000 are 30 and 10 minutes in milliseconds.
		LocationAndSensorLogger logger = new LocationAndSensorLogger(app,
				new AndroidLocationProvider(app), new AndroidWIFISensor(app),
				new LocationAndSensorLogger.Criteria(30 * 60000, 10 * 60000, reports::add), database);

		// First recording: no fix and no sensor reading comes, only the scan and the battery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		// Second recording: a fix and two sensor readings come.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		// These events and the fix come while the second recording waits, 20 minutes in.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {300f})
				.build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] {0.1f, 0.2f, 9.8f}).build());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Ten more minutes bring the total to 30, and the test expects one report holding both
		// recordings by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

		assertEquals(1, reports.size());
		List<LocationAndSensorInfo> report = reports.get(0);
		assertEquals(2, report.size());
		// The first recording had no fix or light reading, so those come back null while the
		// battery is still present.
		assertNull(report.get(0).getLocation());
		assertNull(report.get(0).getLightInfo());
		assertEquals(100, report.get(0).getBatteryInfo().maxLevel);
		assertEquals(37.5665, report.get(1).getLocation().latitude, 0);
		assertEquals(300f, report.get(1).getLightInfo().value, 0);
		// The accelerometer's three axes come back as they were given.
		assertArrayEquals(new float[] {0.1f, 0.2f, 9.8f}, report.get(1).getAcceleroInfo().values, 0);
		assertEquals("00:11:22:33:44:55", report.get(1).getWifiInfo().scanResultList.get(0).BSSID);
		assertEquals(80, report.get(1).getBatteryInfo().currentLevel);
		// Records handed to the report are expected to be removed from the database.
		assertTrue(database.getAll().isEmpty());

		logger.close();
		// The test expects close to stop further reports: two more hours bring none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals(1, reports.size());
	}
}
