package com.elrilor.android.contextsdk.p.observation;

import android.content.Intent;
import android.os.BatteryManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of the device battery status including levels and charger type
 * (if applicable).
 * 
 */
public class BatteryObservation extends Observation {

	private final int mPlugged;
	private final int mLevel;
	private final int mMax;
	private static final String KEY_MAX = "maxLevel";
	private static final String KEY_LEVEL = "currentLevel";
	private static final String KEY_CHARGING_TYPE = "chargingType";

	/**
	 * Constructor
	 * @param intent
	 */
	public BatteryObservation(Intent intent) {
		// The timestamp is when this object is built, not when the broadcast was sent.
		super(System.currentTimeMillis());
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// −1 is the default for a missing extra, so any absent extra throws. Zero values are
		// accepted.
		if (plugged == -1 || level == -1 || max == -1) {
			throw new IllegalArgumentException(
					"Intent missing value for plugged, level, or max: "
							+ plugged + " / " + level + " / " + max);
		}

		mPlugged = plugged;
		mLevel = level;
		mMax = max;
	}

	/**
	 * Constructor
	 * @param timestamp
	 * @param plugged
	 * @param level
	 * @param max
	 */
	public BatteryObservation(long timestamp, int plugged, int level, int max) {
		super(timestamp);
		mPlugged = plugged;
		mLevel = level;
		mMax = max;
	}

	/**
	 * Constructor
	 * @param json
	 * @throws JSONException
	 */
	public BatteryObservation(JSONObject json) throws JSONException {
		super(json);
		mMax = json.getInt(KEY_MAX);
		mLevel = json.getInt(KEY_LEVEL);
		// toJson writes the label; its index here is the BATTERY_PLUGGED_* code (AC 1, USB 2,
		// WIRELESS 4), and "UNKNOWN" reads as 3, which writes back as "UNKNOWN".
		mPlugged = Arrays.asList("", "AC", "USB", "UNKNOWN", "WIRELESS").indexOf(json.getString(KEY_CHARGING_TYPE));
	}

	/**
	 * This method produces a JSONObject of the charging status of the device.
	 */
	@Override
	public JSONObject toJson(JSONObject jsonData) throws JSONException {
		if (null == jsonData) {
			jsonData = new JSONObject();
		}
		// Max and level are written as strings; getInt in the JSON constructor converts numeric
		// strings back.
		jsonData.put(KEY_MAX, String.valueOf(mMax));
		jsonData.put(KEY_LEVEL, String.valueOf(mLevel));
		// Written as the text label from getChargingType, not the raw plugged code.
		jsonData.put(KEY_CHARGING_TYPE, getChargingType());
		return super.toJson(jsonData);
	}

	/**
	 * This method returns the observation type, which is the Battery
	 * @return
	 */
	@Override
	public ObservationFactory.ObservationType getObservationType() {
		return ObservationFactory.ObservationType.BATTERY;
	}

	/**
	 * This method returns the type of charger plugged into the device
	 * 
	 * @return - the type of charger plugged into the device.
	 */
	private String getChargingType() {
		switch (mPlugged) {
		// 0 means the device runs on battery and maps to an empty string. Codes other than these
		// three become "UNKNOWN".
		case 0:
			return "";
		case BatteryManager.BATTERY_PLUGGED_AC:
			return "AC";
		case BatteryManager.BATTERY_PLUGGED_USB:
			return "USB";
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			return "WIRELESS";
		default:
			return "UNKNOWN";
		}
	}
}
