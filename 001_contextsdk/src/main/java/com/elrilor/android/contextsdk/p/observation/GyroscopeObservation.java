package com.elrilor.android.contextsdk.p.observation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container to hold raw gyroscope data for the x, y and z axes.
 *
 */
public class GyroscopeObservation extends Observation {

    private static final String KEY_GYRO_DATA = "GyroData";

    /**
     * At 64 Hz, 5 seconds gives 64 × 5 = 320 samples per axis.
     */
    public static int SAMPLING_FREQ = 64; // Hz

    public static int RECORD_LENGTH_SEC = 5;

    private double[][] mGyroData;


    /**
     * Constructor
     * @param jsonData
     * @throws JSONException
     */
    public GyroscopeObservation(JSONObject jsonData) throws JSONException {

        super(jsonData);

        JSONArray jArray = jsonData.getJSONArray(KEY_GYRO_DATA);

        // The first three inner arrays are read as x, y and z; any further entries are ignored.
        // Fewer than three throws JSONException.
        double[] tmpXaxis = fromJsonArray(jArray.getJSONArray(0));
        double[] tmpYaxis = fromJsonArray(jArray.getJSONArray(1));
        double[] tmpZaxis = fromJsonArray(jArray.getJSONArray(2));

        // The axes keep their own lengths and need not match; an empty axis stays null.
        double[][] gyroData = new double[3][];
        gyroData[0] = tmpXaxis;
        gyroData[1] = tmpYaxis;
        gyroData[2] = tmpZaxis;

        mGyroData = gyroData;
    }

    public GyroscopeObservation(long timestamp, double[][] data) {

        super(timestamp);

        // Keeps the caller's array itself, so later changes to it show up in this observation.
        mGyroData=data;

    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.GYROSCOPE;
    }

    /**
     * This method converts the observation to JSON format
     * @param jsonData
     * @return
     * @throws JSONException
     */
    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        if (null == jsonData) {
            jsonData = new JSONObject();
        }

        // Needs at least three rows; only rows 0–2 are written.
        double[] xAxis = mGyroData[0];
        double[] yAxis = mGyroData[1];
        double[] zAxis = mGyroData[2];

        JSONArray jArray = new JSONArray();

        jArray.put(toJsonArray(xAxis));
        jArray.put(toJsonArray(yAxis));
        jArray.put(toJsonArray(zAxis));

        jsonData.put(KEY_GYRO_DATA, jArray);

        return super.toJson(jsonData);
    }
}
