/*
 * Keeps a sensor reading fixed at construction and hands it to the Observation base through its
 * overrides: the type name, the caller's timestamp, the sensor vendor and version, and a partial
 * JSON payload.
 */
package com.elrilor.android.sdk.p.observation;

import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A barometer reading, with the altitude it gives over the standard sea-level pressure.
 */
public class PressureObservation extends Observation {
    private static final String OBSERVATION_TYPE = "Pressure";
    private static final String KEY_PRESSURE = "pressureInMillibars";
    private static final String KEY_UNCALIBRATED_ALTITUDE = "uncalibratedAltitude";

    private final float mPressure;
    private final long mTimestamp;
    private final String mVendor;
    private final int mVersion;

    public PressureObservation(float pressureInMillibars, long time, String vendor, int version, String timezone) {
        super(timezone);

        mPressure = pressureInMillibars;
        mTimestamp = time;
        mVendor = vendor;
        mVersion = version;
    }

    @Override
    protected JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put(KEY_PRESSURE, mPressure);
        // The reference is the standard 1013.25 hPa, not the local sea-level pressure; for
        // example, 1000 hPa gives about 111 m.
        jsonData.put(KEY_UNCALIBRATED_ALTITUDE,
                SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mPressure));

        return jsonData;
    }

    @Override
    public long getObservationTime() {
        return mTimestamp;
    }

    @Override
    protected String getObservationType() {
        return OBSERVATION_TYPE;
    }

    @Override
    protected String getSensorVendor() {
        return mVendor;
    }

    @Override
    protected String getSensorVersion() {
        // The integer version is sent as decimal text, since the hook returns a String.
        return String.valueOf(mVersion);
    }
}
