/*
 * Holds one Wi-Fi scan and moves it between a database row, a ContentValues and JSON.
 * setContentValues writes the timestamp plus the scan list as a JSON array string built by toJSON,
 * and newWifiInfoFromCursor parses that string back into ScanResult objects. columns declares the
 * two columns they share.
 */
package com.lge.ia.place.type;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Wi-Fi scan. The scan results are stored as one JSON column.
 */
public class WifiInfo {

	public List<ScanResult> scanResultList;
	public long timeStamp;
	public String timeZone;

	public static WifiInfo newWifiInfo(long timeStamp, List<ScanResult> scanResultList) {
		WifiInfo info = new WifiInfo();
		info.timeStamp = timeStamp;
		info.scanResultList = scanResultList;
		return info;
	}

	private WifiInfo() {
		timeZone = TimeZone.getDefault().getID();
	}

	public void setContentValues(ContentValues values) {
		values.put("Wifi_timeStamp", timeStamp);
		// If building the JSON fails, the timestamp is still put but no scan column is.
		try {
			values.put("Wifi_scanResults", toJSON().getJSONArray("scanResults").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return null when the row holds no scan
	 */
	public static WifiInfo newWifiInfoFromCursor(Cursor c) {
		if (c.isNull(c.getColumnIndex("Wifi_timeStamp"))) {
			return null;
		}
		WifiInfo info = new WifiInfo();
		info.timeStamp = c.getLong(c.getColumnIndex("Wifi_timeStamp"));
		info.scanResultList = new ArrayList<ScanResult>();
		try {
			JSONArray array = new JSONArray(c.getString(c.getColumnIndex("Wifi_scanResults")));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// BSSID, frequency and level must be present, while a missing SSID reads as an
				// empty string; on a parse error the list keeps the results read before it.
				info.scanResultList.add(new ScanResult(o.getString("BSSID"), o.optString("SSID"),
						o.getInt("frequency"), o.getInt("level")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static String columns() {
		return ", Wifi_timeStamp LONG, Wifi_scanResults STRING";
	}

	public JSONObject toJSON() throws JSONException {
		JSONArray array = new JSONArray();
		// scanResultList must be non-null here; an empty list gives {"scanResults":[]}.
		for (ScanResult scanResult : scanResultList) {
			JSONObject o = new JSONObject();
			o.put("BSSID", scanResult.BSSID);
			o.put("SSID", scanResult.SSID);
			o.put("frequency", scanResult.frequency);
			o.put("level", scanResult.level);
			array.put(o);
		}
		JSONObject obj = new JSONObject();
		obj.put("scanResults", array);
		return obj;
	}
}
