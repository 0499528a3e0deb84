/*
 * Holds one proximity reading with its sensor vendor, version and caller-given time; the JSON
 * payload has only the distance, under the key "range".
 */
package com.elrilor.android.sdk.p.observation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A proximity sensor reading: the distance to the nearest object.
 */
public class ProximityObservation extends Observation {
    private static final String OBSERVATION_TYPE = "Proximity";
    private static final String KEY_PROXIMITY_DISTANCE = "range";

    private final float mDistance;
    private final long mTimestamp;
    private final String mVendor;
    private final int mVersion;

    public ProximityObservation(float proximityDistance, long time, String vendor, int version, String timezone) {
        super(timezone);

        // The distance is stored exactly as the caller passed it, and the timestamp comes from the
        // caller rather than the clock.
        mDistance = proximityDistance;
        mTimestamp = time;
        mVendor = vendor;
        mVersion = version;
    }

    @Override
    protected JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put(KEY_PROXIMITY_DISTANCE, mDistance);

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
        // The integer version becomes decimal text to fit the String hook.
        return String.valueOf(mVersion);
    }
}
