/*
 * Packages two float arrays, keyed as accelerometer and gyroscope difference magnitudes, with the
 * construction time. toPartialJSONObject writes each array as a JSON array of numbers. Sensor
 * vendor and version are null.
 */
package com.elrilor.android.sdk.p.observation;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementObservation extends Observation {
    private static final String TAG = "MovementObservation";
    private static final String OBSERVATION_TYPE = "movementObservation";

    private static final String ACCEL_DIFFERENCE_MAGNITUDE = "accelDifferenceMagnitude";
    private static final String GYRO_DIFFERENCE_MAGNITUDE = "gyroDifferenceMagnitude";

    private final long mTimestamp;
    private float[] mAccelDifferenceMagn;
    private float[] mGyroDifferenceMagn;

    public MovementObservation(float[] accelDifferenceMagn, float[] gyroDifferenceMagn, String timezone) {
        super(timezone);
        mTimestamp = System.currentTimeMillis();

        // The arrays are stored by reference, not copied, so changes the caller makes later show
        // up in the JSON. Either array may be null.
        mAccelDifferenceMagn = accelDifferenceMagn;
        mGyroDifferenceMagn = gyroDifferenceMagn;
    }

    @Override
    public JSONObject toPartialJSONObject() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            // A null array leaves its key out.
            if (mAccelDifferenceMagn != null) {
                json.put(ACCEL_DIFFERENCE_MAGNITUDE, toJsonArray(mAccelDifferenceMagn));
            }

            if (mGyroDifferenceMagn != null) {
                json.put(GYRO_DIFFERENCE_MAGNITUDE, toJsonArray(mGyroDifferenceMagn));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Error creating JSONObject: " + e.getMessage());
        }

        return json;
    }

    private JSONArray toJsonArray(float[] fft) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (float mag : fft) {
            jArray.put(mag);
        }
        return jArray;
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
        return null;
    }

    @Override
    protected String getSensorVersion() {
        return null;
    }
}
