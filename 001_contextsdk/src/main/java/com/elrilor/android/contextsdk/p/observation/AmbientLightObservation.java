package com.elrilor.android.contextsdk.p.observation;

import android.hardware.Sensor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a reading from the {@link Sensor#TYPE_LIGHT} sensor.
 * 
 */
public class AmbientLightObservation extends Observation {

	private static final String KEY_LIGHT_LEVEL = "lightLevel";
	private final double mLux;

	/**
	 * Constructor
	 * @param json
	 * @throws JSONException
	 */
	public AmbientLightObservation(JSONObject json) throws JSONException {
		super(json);
		// Throws JSONException if the light level is missing or not convertible to a double.
		mLux = json.getDouble(KEY_LIGHT_LEVEL);
	}

	/**
	 * Constructor
	 * @param timestamp
	 * @param lux
	 */
	public AmbientLightObservation(long timestamp, double lux) {
		super(timestamp);
		mLux = lux;
	}

	/**
	 * Constructor
	 * @param lux
	 * @param sensor
	 * @param locationTimeZone
	 */
	public AmbientLightObservation(double lux, Sensor sensor,
			String locationTimeZone) {
		// The timestamp is the construction time. Vendor and version come from the sensor, which
		// must be non-null.
		super(System.currentTimeMillis(), sensor.getVendor(),
				sensor.getVersion());
		mLux = lux;
	}

	/**
	 * This method returns the lux value
	 * @return
	 */
	public double getLuxValue() {
		return mLux;
	}

	/**
	 * This method returns the observation type
	 * @return
	 */
	@Override
	public ObservationFactory.ObservationType getObservationType() {
		return ObservationFactory.ObservationType.AMBIENT_LIGHT;
	}

	/**
	 * This method returns a JSON object with the lux value
	 * @param jsonData
	 * @return
	 * @throws JSONException
	 */
	@Override
	public JSONObject toJson(JSONObject jsonData) throws JSONException {
		if (null == jsonData) {
			jsonData = new JSONObject();
		}
		jsonData.put(KEY_LIGHT_LEVEL, mLux);
		// The base class appends its fields after the lux value.
		return super.toJson(jsonData);
	}
}
