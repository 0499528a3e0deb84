/*
 * Checks that the logging database stores location and sensor records, returns them in the order
 * they were put, and empties on clear. One record carries location, battery, light and
 * accelerometer readings. The other carries only a Wi-Fi scan and a null location. Between them
 * they cover both set and unset readings of several kinds.
 */
package com.lge.ia.place.location.logging.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.ia.place.location.logging.LocationAndSensorLogger.LocationAndSensorInfo;
import com.lge.ia.place.type.BatteryInfo;
import com.lge.ia.place.type.Location;
import com.lge.ia.place.type.ScanResult;
import com.lge.ia.place.type.SensorArrayInfo;
import com.lge.ia.place.type.SensorArrayInfo.SensorArrayType;
import com.lge.ia.place.type.SensorInfo;
import com.lge.ia.place.type.SensorInfo.SensorType;
import com.lge.ia.place.type.WifiInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggingSQLiteDatabaseTest {

	@Test
	public void storesReadsBackAndClearsReadingsLeavingAbsentOnesNull() {
		// The size check of 2 below relies on the database holding no rows before this test
		// starts.
		LoggingSQLiteDatabase database = new LoggingSQLiteDatabase(RuntimeEnvironment.getApplication());
		LocationAndSensorInfo full = LocationAndSensorInfo.newOnlyLocation(
				Location.newSimpleLocation(1000L, 37.5, 127.0, 20f));
		full.setBatteryInfo(BatteryInfo.newBatteryInfo(1000L, 2, 80, 100));
		full.setLightInfo(SensorInfo.newSensorInfo(SensorType.LIGHT, 1000L, 300f, "LGE", 1));
		full.setAcceleroInfo(SensorArrayInfo.newSensorArrayInfo(SensorArrayType.ACCELEROMETER, 1000L,
				new float[] {0.1f, 0.2f, 9.8f}));
		database.put(full);
		// newOnlyLocation accepts null here, so this record's location must also read back as
		// null.
		LocationAndSensorInfo wifiOnly = LocationAndSensorInfo.newOnlyLocation(null);
		wifiOnly.setWifiInfo(WifiInfo.newWifiInfo(2000L,
				Arrays.asList(new ScanResult("00:11:22:33:44:55", "home", 2412, -60))));
		database.put(wifiOnly);

		// Index 0 is the full record and index 1 the Wi-Fi-only one, matching the order of the two
		// puts.
		List<LocationAndSensorInfo> logged = database.getAll();
		assertEquals(2, logged.size());
		assertEquals(37.5, logged.get(0).getLocation().latitude, 0);
		assertEquals(80, logged.get(0).getBatteryInfo().currentLevel);
		assertEquals(300f, logged.get(0).getLightInfo().value, 0);
		// The accelerometer array is compared element by element with zero tolerance, so the three
		// floats must survive storage exactly.
		assertArrayEquals(new float[] {0.1f, 0.2f, 9.8f}, logged.get(0).getAcceleroInfo().values, 0);
		// Readings the full record never set, here Wi-Fi and proximity, must come back as null
		// rather than as empty objects.
		assertNull(logged.get(0).getWifiInfo());
		assertNull(logged.get(0).getProximityInfo());
		assertNull(logged.get(1).getLocation());
		assertNull(logged.get(1).getBatteryInfo());
		assertNull(logged.get(1).getAcousticInfo());
		// The scan result is checked field by field: the BSSID string here, and the -60 signal
		// level on the next line.
		assertEquals("00:11:22:33:44:55", logged.get(1).getWifiInfo().scanResultList.get(0).BSSID);
		assertEquals(-60, logged.get(1).getWifiInfo().scanResultList.get(0).level);

		// After clear, getAll gives an empty list rather than null.
		database.clear();
		assertTrue(database.getAll().isEmpty());
	}
}
