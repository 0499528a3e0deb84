/*
 * Stores a barometric pressure reading in millibars together with an altitude derived from it
 * against standard sea-level pressure. Both values are serialized, and both are read back from
 * JSON without recomputing the altitude.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PressureObservation extends Observation {
    private final float mPressure;
    private final float mUncalibratedAltitude;

    private static final String KEY_PRESSURE = "pressureInMillibars";
    private static final String KEY_UNCALIBRATED_ALTITUDE = "uncalibratedAltitude";

    public PressureObservation(float pressureInMillibars, Sensor sensor, String timezone) {
        // Timestamps the reading with the current clock and takes the vendor and version from the
        // sensor.
        super(System.currentTimeMillis(), sensor.getVendor(), sensor.getVersion());
        this.mPressure = pressureInMillibars;
        // At 1013.25 hPa, the standard pressure, getAltitude returns 0 m, and lower pressures give
        // positive heights; the local sea-level pressure is not used.
        this.mUncalibratedAltitude = SensorManager.getAltitude(
                SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                mPressure);
    }

    public PressureObservation(float pressureInMillibars, long timestamp, String vendor, int version, String timezone) {
        super(timestamp, vendor, version);
        this.mPressure = pressureInMillibars;
        this.mUncalibratedAltitude = SensorManager.getAltitude(
                SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                mPressure);
    }

    public PressureObservation(JSONObject json) throws JSONException {
        super(json);
        mPressure = (float)json.getDouble(KEY_PRESSURE);
        // The stored altitude is taken as written rather than recalculated, so it matches what was
        // serialized.
        mUncalibratedAltitude = (float)json.getDouble(KEY_UNCALIBRATED_ALTITUDE);
    }

    public float getPressure() {
        return mPressure;
    }

    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        if (jsonData == null)
            jsonData = new JSONObject();
        jsonData.put(KEY_PRESSURE, mPressure);
        jsonData.put(KEY_UNCALIBRATED_ALTITUDE, mUncalibratedAltitude);
        return super.toJson(jsonData);
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.PRESSURE;
    }

    /**
     * Returning null makes the base toJson skip the timeZone key, since TextUtils.isEmpty treats
     * null as empty.
     */
    @Override
    protected String getTimeZone() {
        // Pressure observations carry no time zone
        return null;
    }
}
