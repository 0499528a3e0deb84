/*
 * Records an ambient light level in lux, together with its time and the reporting sensor's vendor
 * and version. One constructor reads vendor and version from a Sensor and stamps the current time.
 * The others take them as plain values, with or without an explicit time.
 */
package com.elrilor.android.sdk.p.observation;

import android.hardware.Sensor;

import org.json.JSONException;
import org.json.JSONObject;

public class LightObservation extends Observation {
    private static final String OBSERVATION_TYPE = "Light";
    private static final String KEY_LIGHT_LEVEL = "lightLevel";

    private final float mLux;
    private final long mTimestamp;
    private final String mVendor;
    private final int mVersion;

    public LightObservation(float lux, Sensor sensor, String timezone) {
        super(timezone);
        mLux = lux;
        mTimestamp = System.currentTimeMillis();
        mVendor = sensor.getVendor();
        mVersion = sensor.getVersion();
    }

    public LightObservation(float lux, String vendor, int version, String timezone) {
        // Delegates to the full constructor, using the current clock time as the observation time.
        this(lux, System.currentTimeMillis(), vendor, version, timezone);
    }

    public LightObservation(float lux, long time, String vendor, int version, String timezone) {
        super(timezone);

        mLux = lux;
        mTimestamp = time;
        mVendor = vendor;
        mVersion = version;
    }

    @Override
    protected JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        // Only lux goes into the payload; vendor and version are reported through the getter
        // overrides. A NaN or infinite lux makes put throw JSONException.
        jsonData.put(KEY_LIGHT_LEVEL, mLux);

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
        // Returns the version number as text, so 3 becomes "3".
        return String.valueOf(mVersion);
    }
}
