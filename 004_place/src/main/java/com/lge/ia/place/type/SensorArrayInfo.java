/*
 * Holds one timestamped x, y, z reading and moves it into and out of database rows and JSON. The
 * rows use the four columns that columns() declares for a type.
 */
package com.lge.ia.place.type;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reading of a three-axis sensor (x, y, z). Its columns are prefixed with the type's name.
 */
public class SensorArrayInfo {

	public enum SensorArrayType {
		ACCELEROMETER, GYROSCOPE
	}

	public SensorArrayType type;
	public float[] values;
	public long timeStamp;
	/**
	 * Set from the device's default zone when the object is made, including one read back from a
	 * cursor, since no column stores it.
	 */
	public String timeZone;

	public static SensorArrayInfo newSensorArrayInfo(SensorArrayType type, long timeStamp,
			float[] values) {
		SensorArrayInfo info = new SensorArrayInfo();
		info.type = type;
		info.timeStamp = timeStamp;
		info.values = values;
		return info;
	}

	private SensorArrayInfo() {
		timeZone = TimeZone.getDefault().getID();
	}

	public void setContentValues(ContentValues values, SensorArrayType type) {
		values.put(type.name() + "_timeStamp", timeStamp);
		// Needs at least three values. The columns follow the type passed in, not this.type; for
		// ACCELEROMETER they are ACCELEROMETER_timeStamp, ACCELEROMETER_x, _y and _z.
		values.put(type.name() + "_x", this.values[0]);
		values.put(type.name() + "_y", this.values[1]);
		values.put(type.name() + "_z", this.values[2]);
	}

	/**
	 * @return null when the row holds no reading of this type
	 */
	public static SensorArrayInfo newSensorArrayInfoFromCursor(Cursor c, SensorArrayType type) {
		if (c.isNull(c.getColumnIndex(type.name() + "_timeStamp"))) {
			return null;
		}
		return newSensorArrayInfo(type, c.getLong(c.getColumnIndex(type.name() + "_timeStamp")),
				new float[] {c.getFloat(c.getColumnIndex(type.name() + "_x")),
						c.getFloat(c.getColumnIndex(type.name() + "_y")),
						c.getFloat(c.getColumnIndex(type.name() + "_z"))});
	}

	public static String columns(SensorArrayType type) {
		// Starts with a comma so it can be appended after other column definitions in a table
		// statement.
		return ", " + type.name() + "_timeStamp LONG, " + type.name() + "_x FLOAT, " + type.name()
				+ "_y FLOAT, " + type.name() + "_z FLOAT";
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		// Only the values go into the JSON; type, time and zone are left out.
		obj.put("values", new JSONArray(values));
		return obj;
	}
}
