/*
 * Snapshots a position fix, with its coordinates, accuracy, provider, altitude, speed and bearing.
 * The fix comes either from an android.location.Location or from bare coordinates. It converts the
 * fix to and from database rows with "Location_" columns, and to and from JSON. columns() gives
 * the schema fragment that setContentValues and newLocationFromCursor rely on. The row form stores
 * the time zone, but reading a row back uses the device default instead. JSON leaves out the
 * timestamp and zone, which fromJSON takes as arguments.
 */
package com.lge.ia.place.type;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location info (Android API's)
 * 
 */
public class Location {

	public long timeStamp;
	public String timeZone;
	public double latitude;
	public double longitude;	
	public float accuracy;	
	public String provider;
	public double altitude;
	public float speed;
	public float bearing;
	
	/**
	 * Every value is copied from the platform fix. timeStamp is the fix's UTC time in milliseconds
	 * since the epoch, and timeZone is the device default set by the constructor.
	 */
	public static Location newLocation(android.location.Location location) {
		Location lo = new Location();
		lo.timeStamp = location.getTime();
		lo.latitude = location.getLatitude();
		lo.longitude = location.getLongitude();
		lo.accuracy = location.getAccuracy();
		lo.provider = location.getProvider();
		lo.altitude = location.getAltitude();
		lo.speed = location.getSpeed();
		lo.bearing = location.getBearing();
		return lo;
	}

	/**
	 * For callers that have only coordinates: the provider is labelled as network, and altitude,
	 * speed and bearing are set to zero.
	 */
	public static Location newSimpleLocation(long timeStamp, double latitude, double longitude, float accuracy) {
		Location lo = new Location();
		lo.timeStamp = timeStamp;
		lo.latitude = latitude;
		lo.longitude = longitude;
		lo.accuracy = accuracy;
		lo.provider = LocationManager.NETWORK_PROVIDER;
		lo.altitude = 0;
		lo.speed = 0;
		lo.bearing = 0;
		return lo;
	}
	
	private Location() {
		timeZone = TimeZone.getDefault().getID();
	}

	public void setContentValues(ContentValues values) {
		values.put("Location_timeStamp", timeStamp);
		values.put("Location_timeZone", timeZone);
		values.put("Location_longitude", longitude);
		values.put("Location_latitude", latitude);
		values.put("Location_accuracy", accuracy);
		values.put("Location_provider", provider);
		values.put("Location_altitude", altitude);
		values.put("Location_speed", speed);
		values.put("Location_bearing", bearing);
	}
	
	public static Location newLocationFromCursor(Cursor c) {
		// A null timestamp means no location was stored in this row, so null is returned.
		if (c.isNull(c.getColumnIndex("Location_timestamp")))
			return null;
		Location lo = new Location();
		lo.timeStamp = c.getLong(c.getColumnIndex("Location_timestamp"));
		lo.timeZone = TimeZone.getDefault().getID();
		lo.longitude = c.getDouble(c.getColumnIndex("Location_longitude"));
		lo.latitude = c.getDouble(c.getColumnIndex("Location_latitude"));
		lo.accuracy = c.getFloat(c.getColumnIndex("Location_accuracy"));
		lo.provider = c.getString(c.getColumnIndex("Location_provider"));
		lo.altitude = c.getDouble(c.getColumnIndex("Location_altitude"));
		lo.speed = c.getFloat(c.getColumnIndex("Location_speed"));
		lo.bearing = c.getFloat(c.getColumnIndex("Location_bearing"));
		return lo;
	}
	
	public static String columns() {
		StringBuilder sb = new StringBuilder();
		sb.append(", Location_timestamp LONG");
		sb.append(", Location_timeZone STRING");
		sb.append(", Location_longitude DOUBLE");
		sb.append(", Location_latitude DOUBLE");
		sb.append(", Location_accuracy FLOAT");
		sb.append(", Location_provider STRING");
		sb.append(", Location_altitude DOUBLE");
		sb.append(", Location_speed FLOAT");
		sb.append(", Location_bearing FLOAT");
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// For example, a fix at 08:15:00 in zone UTC prints as "(08:15:00/UTC -
		// [37.500000,127.000000] 12.000000)", because %f always gives six decimals.
		return String.format("(%s/%s - [%f,%f] %f)", format.format(timeStamp),
				timeZone, latitude, longitude, accuracy);
	}
	
	/**
	 * Keys are unprefixed, unlike the database columns. The float fields are widened to double
	 * when put.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		
		obj.put("longitude", longitude);
		obj.put("latitude", latitude);
		obj.put("accuracy", accuracy);
		obj.put("provider", provider);
		obj.put("altitude", altitude);
		obj.put("speed", speed);
		obj.put("bearing", bearing);
		
		return obj;
	}
	
	/**
	 * Returns null for null input. After printing the stack trace, it also returns null when any
	 * of the seven keys is missing or cannot be converted.
	 */
	public static Location fromJSON(JSONObject obj, long timeStamp, String timeZone) {
		if (obj == null)
			return null;
		
		Location info = null;
		
		try {
			info = new Location();
			info.timeStamp = timeStamp;
			info.timeZone = timeZone;
			info.longitude = obj.getDouble("longitude");
			info.latitude = obj.getDouble("latitude");
			// Accuracy, speed and bearing are read as double and narrowed back to float to match
			// the fields written by toJSON.
			info.accuracy = (float) obj.getDouble("accuracy");
			info.provider = obj.getString("provider");
			info.altitude = obj.getDouble("altitude");
			info.speed = (float) obj.getDouble("speed");
			info.bearing = (float) obj.getDouble("bearing");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}
}
