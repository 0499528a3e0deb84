/*
 * Records a battery reading, made of a status and the current and maximum levels, together with
 * its timestamp. It converts the reading to and from database rows with "Battery_" columns, and to
 * and from JSON. Rows carry the timestamp but not the zone, so a row read back takes the device
 * default zone. JSON carries neither value, so fromJSON takes both from the caller.
 */
package com.lge.ia.place.type;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Battery info (Android API's)
 * 
 */
public class BatteryInfo {

	public long timeStamp;
	public String timeZone;
	public int status;
	public int currentLevel;
	public int maxLevel;

	/**
	 * Values are stored as given, with no check that currentLevel lies within maxLevel.
	 */
	public static BatteryInfo newBatteryInfo(long timeStamp, int status,
			int currentLevel, int maxLevel) {
		BatteryInfo info = new BatteryInfo();
		info.timeStamp = timeStamp;
		info.status = status;
		info.currentLevel = currentLevel;
		info.maxLevel = maxLevel;
		return info;
	}

	private BatteryInfo() {
		this.timeZone = TimeZone.getDefault().getID();
	}
	
	public void setContentValues(ContentValues values) {
		values.put("Battery_timeStamp", timeStamp);
		values.put("Battery_status", status);
		values.put("Battery_currentLevel", currentLevel);
		values.put("Battery_maxLevel", maxLevel);
	}
	
	public static BatteryInfo newBaterryInfoFromCursor(Cursor c) {
		// A null timestamp marks a row without battery data and yields null.
		if (c.isNull(c.getColumnIndex("Battery_timeStamp")))
			return null;
		BatteryInfo info = new BatteryInfo();
		
		info.timeStamp = c.getLong(c.getColumnIndex("Battery_timeStamp"));
		info.timeZone = TimeZone.getDefault().getID();
		info.status = c.getInt(c.getColumnIndex("Battery_status"));
		info.currentLevel = c.getInt(c.getColumnIndex("Battery_currentLevel"));
		info.maxLevel = c.getInt(c.getColumnIndex("Battery_maxLevel"));
		
		return info;
	}
	
	public static String columns() {
		StringBuilder sb = new StringBuilder();
		sb.append(", Battery_timeStamp LONG");
		sb.append(", Battery_status INTEGER");
		sb.append(", Battery_currentLevel INTEGER");
		sb.append(", Battery_maxLevel INTEGER");
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		// With status 2, level 50 and maximum 100 at 12:30:05 in zone UTC, the result is
		// "(12:30:05/UTC - 2 [50, 100]".
		return String.format("(%s/%s - %d [%d, %d]", format.format(timeStamp),
				timeZone, status, currentLevel, maxLevel);
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		
		obj.put("status", status);
		obj.put("currentLevel", currentLevel);
		obj.put("maxLevel", maxLevel);
		
		return obj;
	}
	
	/**
	 * Returns null for null input. After printing the stack trace, it also returns null when any
	 * of the three keys is missing or its value cannot be read as an int, so callers must handle
	 * null.
	 */
	public static BatteryInfo fromJSON(JSONObject obj, long timeStamp, String timeZone) {
		if (obj == null)
			return null;
		
		BatteryInfo info = null;
		
		try {
			// The object is built before the reads, but a failed read discards it and no partly
			// filled result escapes.
			info = new BatteryInfo();
			info.timeStamp = timeStamp;
			info.timeZone = timeZone;
			info.status = obj.getInt("status");
			info.currentLevel = obj.getInt("currentLevel");
			info.maxLevel = obj.getInt("maxLevel");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}
}
