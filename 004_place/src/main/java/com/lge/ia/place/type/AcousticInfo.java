/*
 * Holds one acoustic sample, made of a timestamp and raw bytes, and maps it to and from database
 * rows whose columns are prefixed "Acoustic_". columns() yields the matching schema fragment. The
 * time zone is neither written nor read back, so it is always the device default at construction.
 * The JSON methods carry no data.
 */
package com.lge.ia.place.type;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acoustic Sensor Info
 * 
 */
public class AcousticInfo {
	
	public long timeStamp;

	public String timeZone;

	public byte[] values;

	private AcousticInfo() {
		timeZone = TimeZone.getDefault().getID();
	}

	public static AcousticInfo newAcousticSensorInfo(long timeStamp,
			byte[] values) {
		AcousticInfo info = new AcousticInfo();
		info.timeStamp = timeStamp;
		info.values = values;
		return info;
	}
	
	public void setContentValues(ContentValues values) {
		values.put("Acoustic_timeStamp", timeStamp);
		values.put("Acoustic_values", this.values);
	}
	
	public static AcousticInfo newAcousticSensorFromCursor(Cursor c) {
		// A null timestamp marks a row with no acoustic sample, so null is returned instead of an
		// object.
		if (c.isNull(c.getColumnIndex("Acoustic_timeStamp")))
			return null;
		AcousticInfo info = new AcousticInfo();
		
		info.timeStamp = c.getLong(c.getColumnIndex("Acoustic_timeStamp"));
		info.timeZone = TimeZone.getDefault().getID();
		info.values = c.getBlob(c.getColumnIndex("Acoustic_values"));
		
		return info;
	}
	
	/**
	 * Each definition is preceded by a comma, so the result can follow an earlier column list
	 * directly.
	 */
	public static String columns() {
		StringBuilder sb = new StringBuilder();
		sb.append(", Acoustic_timeStamp LONG");
		sb.append(", Acoustic_values BLOB");
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		if (values == null)
			return String.format("(%s/%s - none values",
					format.format(timeStamp), timeZone);
		else
			return String.format("(%s/%s - %s", format.format(timeStamp),
					timeZone, values.toString());
	}

	/**
	 * Only the byte payload is dropped; the timestamp and time zone are kept.
	 */
	public void clear() {
		values = null;
	}
	
	// acoustic values are not serialized to JSON
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		return obj;
	}
	
	// acoustic values cannot be restored from JSON
	public static AcousticInfo fromJSON(JSONObject obj, long timeStamp, String timeZone) {
		return null;
	}
}
