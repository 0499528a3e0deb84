/*
 * Stores each logged location-and-sensor sample as one row of a SQLite table and reads every row
 * back as a list. The constructor builds a column definition string from each reading type's
 * columns() text, gives it to the helper, and opens one writable database that put, getAll and
 * clear all share. put lets each reading that is present write its own columns into a single
 * ContentValues, so a missing reading leaves its columns out of the row. getAll does the reverse,
 * with each type's cursor factory reading its part of the current row.
 */
package com.lge.ia.place.location.logging.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lge.ia.place.db.PlaceManagerDBhelper;
import com.lge.ia.place.location.logging.LocationAndSensorLogger.LocationAndSensorInfo;
import com.lge.ia.place.location.logging.LoggingDatabase;
import com.lge.ia.place.type.AcousticInfo;
import com.lge.ia.place.type.BatteryInfo;
import com.lge.ia.place.type.Location;
import com.lge.ia.place.type.SensorArrayInfo;
import com.lge.ia.place.type.SensorArrayInfo.SensorArrayType;
import com.lge.ia.place.type.SensorInfo;
import com.lge.ia.place.type.SensorInfo.SensorType;
import com.lge.ia.place.type.WifiInfo;
import com.lge.ia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LoggingSQLiteDatabase implements LoggingDatabase {
	private static final String TAG = LoggingSQLiteDatabase.class.getSimpleName();
	private static final String DB_NAME = "DailyRoutineLogDB";
	private static final String LOCATIONLOG_TABLE = "LOCATIONLOG_TABLE";

	private PlaceManagerDBhelper helper;
	private SQLiteDatabase database;

	public LoggingSQLiteDatabase(Context context) {
		// The column text of every reading type that put writes and getAll reads is joined into
		// one string, so a new reading type needs its columns added here as well as in both
		// methods.
		this.helper = new PlaceManagerDBhelper(context, DB_NAME, Location.columns()
				+ SensorArrayInfo.columns(SensorArrayType.ACCELEROMETER)
				+ SensorArrayInfo.columns(SensorArrayType.GYROSCOPE)
				+ SensorInfo.columns(SensorType.BAROMETER)
				+ SensorInfo.columns(SensorType.LIGHT)
				+ SensorInfo.columns(SensorType.PROXIMITY) + AcousticInfo.columns()
				+ BatteryInfo.columns() + WifiInfo.columns());
		// Opened once here and kept for the object's lifetime; every later call reuses this
		// handle.
		this.database = helper.getWritableDatabase();
	}

	public void put(LocationAndSensorInfo loggedInfo) {
		// One ContentValues gathers the columns of every present reading, so the whole sample
		// becomes a single row.
		ContentValues contentValues = new ContentValues();

		Location l = loggedInfo.getLocation();
		// A null reading is skipped and adds no columns, while the other readings are still
		// stored; each block below follows the same rule.
		if (l != null) {
			Log.d(TAG, "location observation okay");
			l.setContentValues(contentValues);
		}

		WifiInfo wifiInfo = loggedInfo.getWifiInfo();
		if (wifiInfo != null) {
			Log.d(TAG, "wifi observation okay");
			wifiInfo.setContentValues(contentValues);
		}

		SensorArrayInfo acceleroInfo = loggedInfo.getAcceleroInfo();
		if (acceleroInfo != null) {
			Log.d(TAG, "accelerometer observation okay");
			acceleroInfo.setContentValues(contentValues,
					SensorArrayType.ACCELEROMETER);
		}

		SensorArrayInfo gyroInfo = loggedInfo.getGyroscopeInfo();
		if (gyroInfo != null) {
			Log.d(TAG, "gyroscope observation okay");
			gyroInfo.setContentValues(contentValues, SensorArrayType.GYROSCOPE);
		}

		SensorInfo barometerInfo = loggedInfo.getBarometerInfo();
		if (barometerInfo != null) {
			Log.d(TAG, "barometer observation okay");
			barometerInfo.setContentValues(contentValues, SensorType.BAROMETER);
		}

		SensorInfo lightInfo = loggedInfo.getLightInfo();
		if (lightInfo != null) {
			Log.d(TAG, "light observation okay");
			lightInfo.setContentValues(contentValues, SensorType.LIGHT);
		}

		SensorInfo proximityInfo = loggedInfo.getProximityInfo();
		if (proximityInfo != null) {
			Log.d(TAG, "proximity observation okay");
			proximityInfo.setContentValues(contentValues, SensorType.PROXIMITY);
		}

		AcousticInfo acoustifInfo = loggedInfo.getAcousticInfo();
		if (acoustifInfo != null) {
			Log.d(TAG, "acoustic observation okay");
			acoustifInfo.setContentValues(contentValues);
		}

		BatteryInfo batteryInfo = loggedInfo.getBatteryInfo();
		if (batteryInfo != null) {
			Log.d(TAG, "battery observation okay");
			batteryInfo.setContentValues(contentValues);
		}

		// Returns the new row id, or -1 if the insert fails, and the result is only logged. If
		// every reading is null, the values are empty and no nullColumnHack is given, so no row
		// can be built and -1 comes back.
		long id = database.insert(LOCATIONLOG_TABLE, null, contentValues);

		Log.d(TAG, "Put Database result : " + id);

		contentValues.clear();
		contentValues = null;
	}

	public List<LocationAndSensorInfo> getAll() {
		List<LocationAndSensorInfo> logCollection = new ArrayList<LocationAndSensorInfo>();

		// There is no ORDER BY clause, so the list follows whatever row order SQLite returns.
		Cursor cs = this.database.rawQuery("SELECT * FROM " + LOCATIONLOG_TABLE,
				null);
		// Places the cursor before the first row so that the first moveToNext lands on row 0; an
		// empty table gives an empty list rather than null.
		cs.moveToPosition(-1);

		while (cs.moveToNext()) {
			// Every factory reads its own columns from the same current row, and gives null for a
			// reading that put left out.
			Location location = Location.newLocationFromCursor(cs);
			WifiInfo wifiInfo = WifiInfo.newWifiInfoFromCursor(cs);
			SensorArrayInfo accleroInfo = SensorArrayInfo
					.newSensorArrayInfoFromCursor(cs, SensorArrayType.ACCELEROMETER);
			SensorArrayInfo gyroInfo = SensorArrayInfo.newSensorArrayInfoFromCursor(cs,
					SensorArrayType.GYROSCOPE);
			SensorInfo barometerInfo = SensorInfo.newSensorFromCursor(cs,
					SensorType.BAROMETER);
			SensorInfo lightInfo = SensorInfo.newSensorFromCursor(cs, SensorType.LIGHT);
			SensorInfo proximityInfo = SensorInfo.newSensorFromCursor(cs,
					SensorType.PROXIMITY);
			AcousticInfo acoustifInfo = AcousticInfo.newAcousticSensorFromCursor(cs);
			BatteryInfo batteryInfo = BatteryInfo.newBaterryInfoFromCursor(cs);

			// The sample is rebuilt from the location, and every other reading is then set on it,
			// including the null ones.
			LocationAndSensorInfo locationInfo = LocationAndSensorInfo.newOnlyLocation(location);
			locationInfo.setWifiInfo(wifiInfo);
			locationInfo.setAcceleroInfo(accleroInfo);
			locationInfo.setGyroscopeInfo(gyroInfo);
			locationInfo.setBarometerInfo(barometerInfo);
			locationInfo.setLightInfo(lightInfo);
			locationInfo.setProximityInfo(proximityInfo);
			locationInfo.setAcousticInfo(acoustifInfo);
			locationInfo.setBatteryInfo(batteryInfo);

			logCollection.add(locationInfo);
		}

		Log.d(TAG, "logCollection size : " + logCollection.size());

		// Closed only after the loop has read every row, because the factories all read from this
		// cursor.
		cs.close();

		return logCollection;
	}

	@Override
	public void clear() {
		// A null where clause deletes every row but keeps the table itself.
		this.database.delete(LOCATIONLOG_TABLE, null, null);
		System.gc();
	}

}
