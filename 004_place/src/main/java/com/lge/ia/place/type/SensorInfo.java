/*
 * Holds one reading from a barometer, light or proximity sensor and moves it between a database
 * row, a ContentValues and JSON. columns gives the table's column definitions, setContentValues
 * writes those columns and newSensorFromCursor reads them back. All three name each column by the
 * type's name plus a suffix, so they must agree on those names. The time zone is taken from the
 * device default when the object is made, and it is written to neither the row nor the JSON.
 */
package com.lge.ia.place.type;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reading of a sensor that gives a single value. Its columns are prefixed with the type's
 * name, so one row holds one reading of each type.
 */
public class SensorInfo {

	public enum SensorType {
		BAROMETER, LIGHT, PROXIMITY
	}

	public SensorType type;
	public float value;
	public long timeStamp;
	public String vender;
	public int version;
	public String timeZone;

	public static SensorInfo newSensorInfo(SensorType type, long timeStamp, float value,
			String vender, int version) {
		SensorInfo info = new SensorInfo();
		info.type = type;
		info.timeStamp = timeStamp;
		info.value = value;
		info.vender = vender;
		info.version = version;
		return info;
	}

	private SensorInfo() {
		// A reading read back from a cursor gets the current default zone, not the zone that was
		// in force when it was stored.
		timeZone = TimeZone.getDefault().getID();
	}

	public void setContentValues(ContentValues values, SensorType type) {
		values.put(type.name() + "_timeStamp", timeStamp);
		values.put(type.name() + "_value", value);
		values.put(type.name() + "_vender", vender);
		values.put(type.name() + "_version", version);
	}

	/**
	 * @return null when the row holds no reading of this type
	 */
	public static SensorInfo newSensorFromCursor(Cursor c, SensorType type) {
		if (c.isNull(c.getColumnIndex(type.name() + "_timeStamp"))) {
			return null;
		}
		return newSensorInfo(type, c.getLong(c.getColumnIndex(type.name() + "_timeStamp")),
				c.getFloat(c.getColumnIndex(type.name() + "_value")),
				c.getString(c.getColumnIndex(type.name() + "_vender")),
				c.getInt(c.getColumnIndex(type.name() + "_version")));
	}

	public static String columns(SensorType type) {
		return ", " + type.name() + "_timeStamp LONG, " + type.name() + "_value FLOAT, "
				+ type.name() + "_vender STRING, " + type.name() + "_version INTEGER";
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("value", value);
		obj.put("vender", vender);
		obj.put("version", version);
		return obj;
	}
}
