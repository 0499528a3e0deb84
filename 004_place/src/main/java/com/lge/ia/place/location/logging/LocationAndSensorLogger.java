/*
 * Each record is a chain. It starts the sensor listeners, asks the location provider for a fine
 * fix and, once that answers, asks the Wi-Fi sensor for a scan. When the scan arrives, it stops
 * the sensors and stores the location, the scan, the newest value of each sensor and the battery
 * state as one entry. The report task takes out whatever the database holds and empties it. Both
 * tasks run on the main-looper handler, as do the Android providers' answers, so the sensor map
 * stays on that thread.
 */
package com.lge.ia.place.location.logging;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.lge.ia.place.LocationProvider;
import com.lge.ia.place.WIFISensor;
import com.lge.ia.place.type.AcousticInfo;
import com.lge.ia.place.type.BatteryInfo;
import com.lge.ia.place.type.LocationAccuracy;
import com.lge.ia.place.type.Location;
import com.lge.ia.place.type.SensorArrayInfo;
import com.lge.ia.place.type.SensorArrayInfo.SensorArrayType;
import com.lge.ia.place.type.SensorInfo;
import com.lge.ia.place.type.SensorInfo.SensorType;
import com.lge.ia.place.type.WifiInfo;
import com.lge.ia.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every recording interval records one reading of the location, the Wi-Fi scan, the sensors and
 * the battery into a LoggingDatabase; every reporting interval hands the stored readings to the
 * listener and clears them. It runs on the main looper from construction until close().
 */
public class LocationAndSensorLogger {
	private static final String TAG = LocationAndSensorLogger.class.getSimpleName();
	/**
	 * Milliseconds the location provider may take before it falls back to its last known location.
	 */
	private static final int LOCATION_TIMEOUT = 10000;
	/**
	 * Accelerometer and gyroscope are kept as three-axis readings; pressure, light and proximity
	 * keep only their first value.
	 */
	private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
			Sensor.TYPE_PRESSURE, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY};

	private final Context context;
	private final LocationProvider locationProvider;
	private final WIFISensor wifiSensor;
	private final LoggingDatabase database;
	private final Criteria criteria;
	private final SensorManager sensorManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The latest values of each sensor type, while a recording waits for its location and scan. */
	private final Map<Integer, float[]> sensorValues = new HashMap<Integer, float[]>();

	public LocationAndSensorLogger(Context context, LocationProvider locationProvider,
			WIFISensor wifiSensor, Criteria criteria, LoggingDatabase database) {
		this.context = context;
		this.locationProvider = locationProvider;
		this.wifiSensor = wifiSensor;
		this.criteria = criteria;
		this.database = database;
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Neither task runs at construction; the first record comes one recording interval later
		// and the first report one reporting interval later.
		handler.postDelayed(recordTask, criteria.recordingMs);
		handler.postDelayed(reportTask, criteria.reportingMs);
	}

	/**
	 * Removes both pending tasks and the sensor listener; until this is called, each task keeps
	 * rescheduling itself on the main looper.
	 */
	public void close() {
		handler.removeCallbacks(recordTask);
		handler.removeCallbacks(reportTask);
		sensorManager.unregisterListener(sensorListener);
	}

	private final Runnable recordTask = new Runnable() {
		@Override
		public void run() {
			record();
			// Reschedules right after starting a record, not after it is stored, so records start
			// every recordingMs however long the location and scan take.
			handler.postDelayed(this, criteria.recordingMs);
		}
	};

	private final Runnable reportTask = new Runnable() {
		@Override
		public void run() {
			// Takes the records before clearing, so the listener gets everything stored since the
			// last report; a null from getAll is logged as 0 and passed on as is.
			List<LocationAndSensorInfo> loggedInfos = database.getAll();
			database.clear();
			Log.d(TAG, "report : " + (loggedInfos == null ? 0 : loggedInfos.size()));
			criteria.listener.notifyLocationEvent(loggedInfos);
			handler.postDelayed(this, criteria.reportingMs);
		}
	};

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Keeps only the newest values per sensor type; the copy keeps the stored array from
			// changing if the framework reuses the event's array.
			sensorValues.put(event.sensor.getType(), event.values.clone());
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Listens to the sensors while the location and the Wi-Fi scan are requested, one after the
	 * other, then stores them all.
	 */
	private void record() {
		// Drops the previous record's values, so a sensor that sends nothing this time reads null
		// rather than stale.
		sensorValues.clear();
		for (int type : SENSORS) {
			Sensor sensor = sensorManager.getDefaultSensor(type);
			// A device without this sensor leaves it out, and that reading is then null in the
			// record.
			if (sensor != null) {
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		// The scan is asked for only after the location answers, so the sensors listen through the
		// whole wait, up to the timeout plus the scan time.
		locationProvider.requestLocation(LocationAccuracy.HIGH, LOCATION_TIMEOUT,
				new LocationProvider.LocationEventListener() {
					@Override
					public void onLocation(final android.location.Location location) {
						wifiSensor.request(new WIFISensor.ScanResultListener() {
							@Override
							public void onScan(WifiInfo wifiInfo) {
								store(location, wifiInfo);
							}
						});
					}
				});
	}

	private void store(android.location.Location location, WifiInfo wifiInfo) {
		// Stopping the sensors first fixes the values read below to those seen before the scan
		// answered.
		sensorManager.unregisterListener(sensorListener);
		long now = System.currentTimeMillis();
		// A null location is stored as no location, and so is the "unknown"-provider placeholder
		// that AndroidLocationProvider returns when no fix exists.
		LocationAndSensorInfo info = LocationAndSensorInfo.newOnlyLocation(location == null
				|| "unknown".equals(location.getProvider()) ? null : Location.newLocation(location));
		info.setWifiInfo(wifiInfo);
		info.setAcceleroInfo(arrayInfo(now, Sensor.TYPE_ACCELEROMETER, SensorArrayType.ACCELEROMETER));
		info.setGyroscopeInfo(arrayInfo(now, Sensor.TYPE_GYROSCOPE, SensorArrayType.GYROSCOPE));
		info.setBarometerInfo(sensorInfo(now, Sensor.TYPE_PRESSURE, SensorType.BAROMETER));
		info.setLightInfo(sensorInfo(now, Sensor.TYPE_LIGHT, SensorType.LIGHT));
		info.setProximityInfo(sensorInfo(now, Sensor.TYPE_PROXIMITY, SensorType.PROXIMITY));
		// With a null receiver this registers nothing; it only returns the last sticky battery
		// broadcast, or null if none was sent.
		Intent battery = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			// Missing extras read as 0; level and scale are passed raw, so level 45 with scale 100
			// means 45 percent.
			info.setBatteryInfo(BatteryInfo.newBatteryInfo(now,
					battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0),
					battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
					battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0)));
		}
		database.put(info);
	}

	private SensorArrayInfo arrayInfo(long now, int sensorType, SensorArrayType type) {
		float[] values = sensorValues.get(sensorType);
		// Null when the sensor sent no event during this record.
		return values == null ? null : SensorArrayInfo.newSensorArrayInfo(type, now, values);
	}

	private SensorInfo sensorInfo(long now, int sensorType, SensorType type) {
		float[] values = sensorValues.get(sensorType);
		if (values == null) {
			return null;
		}
		Sensor sensor = sensorManager.getDefaultSensor(sensorType);
		// Only the first value is kept; a light event of {120.0} gives a reading of 120.0, tagged
		// with the sensor's vendor and version.
		return SensorInfo.newSensorInfo(type, now, values[0], sensor.getVendor(),
				sensor.getVersion());
	}

	/**
	 * The intervals in milliseconds and the listener that receives the reports.
	 */
	public static class Criteria {
		private final int reportingMs;
		private final int recordingMs;
		private final LocationAndSensorLoggingListener listener;

		/**
		 * For example, Criteria(3600000, 60000, l) records every minute and hands l about sixty
		 * records an hour.
		 */
		public Criteria(int reportingMs, int recordingMs, LocationAndSensorLoggingListener listener) {
			this.reportingMs = reportingMs;
			this.recordingMs = recordingMs;
			this.listener = listener;
		}
	}

	public interface LocationAndSensorLoggingListener {
		void notifyLocationEvent(List<LocationAndSensorInfo> loggedInfos);
	}

	/**
	 * One recording; each reading is null when it could not be had.
	 */
	public static class LocationAndSensorInfo {
		private Location location;
		private WifiInfo wifiInfo;
		private SensorArrayInfo acceleroInfo;
		private SensorArrayInfo gyroscopeInfo;
		private SensorInfo barometerInfo;
		private SensorInfo lightInfo;
		private SensorInfo proximityInfo;
		private AcousticInfo acousticInfo;
		private BatteryInfo batteryInfo;

		public static LocationAndSensorInfo newOnlyLocation(Location location) {
			LocationAndSensorInfo info = new LocationAndSensorInfo();
			info.location = location;
			return info;
		}

		public Location getLocation() {
			return location;
		}

		public WifiInfo getWifiInfo() {
			return wifiInfo;
		}

		public void setWifiInfo(WifiInfo wifiInfo) {
			this.wifiInfo = wifiInfo;
		}

		public SensorArrayInfo getAcceleroInfo() {
			return acceleroInfo;
		}

		public void setAcceleroInfo(SensorArrayInfo acceleroInfo) {
			this.acceleroInfo = acceleroInfo;
		}

		public SensorArrayInfo getGyroscopeInfo() {
			return gyroscopeInfo;
		}

		public void setGyroscopeInfo(SensorArrayInfo gyroscopeInfo) {
			this.gyroscopeInfo = gyroscopeInfo;
		}

		public SensorInfo getBarometerInfo() {
			return barometerInfo;
		}

		public void setBarometerInfo(SensorInfo barometerInfo) {
			this.barometerInfo = barometerInfo;
		}

		public SensorInfo getLightInfo() {
			return lightInfo;
		}

		public void setLightInfo(SensorInfo lightInfo) {
			this.lightInfo = lightInfo;
		}

		public SensorInfo getProximityInfo() {
			return proximityInfo;
		}

		public void setProximityInfo(SensorInfo proximityInfo) {
			this.proximityInfo = proximityInfo;
		}

		public AcousticInfo getAcousticInfo() {
			return acousticInfo;
		}

		public void setAcousticInfo(AcousticInfo acousticInfo) {
			this.acousticInfo = acousticInfo;
		}

		public BatteryInfo getBatteryInfo() {
			return batteryInfo;
		}

		public void setBatteryInfo(BatteryInfo batteryInfo) {
			this.batteryInfo = batteryInfo;
		}

		/**
		 * @return the readings as JSON text, each under its kind, or null if one can't be written
		 */
		public String toJson() {
			try {
				JSONObject obj = new JSONObject();
				// JSONObject.put with a null value removes the key, so null readings are left out
				// of the text rather than written as null.
				obj.put("location", location == null ? null : location.toJSON());
				obj.put("wifi", wifiInfo == null ? null : wifiInfo.toJSON());
				obj.put("accelerometer", acceleroInfo == null ? null : acceleroInfo.toJSON());
				obj.put("gyroscope", gyroscopeInfo == null ? null : gyroscopeInfo.toJSON());
				obj.put("barometer", barometerInfo == null ? null : barometerInfo.toJSON());
				obj.put("light", lightInfo == null ? null : lightInfo.toJSON());
				obj.put("proximity", proximityInfo == null ? null : proximityInfo.toJSON());
				obj.put("acoustic", acousticInfo == null ? null : acousticInfo.toJSON());
				obj.put("battery", batteryInfo == null ? null : batteryInfo.toJSON());
				return obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
