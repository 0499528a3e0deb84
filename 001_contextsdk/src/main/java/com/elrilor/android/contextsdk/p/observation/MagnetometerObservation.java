/*
 * Holds three axes of magnetometer samples and serializes them under one key as a JSON array of
 * three numeric arrays, ordered x, y, z. The JSON constructor reads them back in that same order.
 */
package com.elrilor.android.contextsdk.p.observation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagnetometerObservation extends Observation {

    private static final String KEY_MAGN_DATA = "MagnData";
    public static int SAMPLING_FREQ = 64;
    public static int RECORD_LENGTH_SEC = 5;

    /**
     * Index 0, 1 and 2 hold the x, y and z sample arrays; the array passed to the constructor is
     * kept as given, not copied.
     */
    private double[][] mMagnData;

    public MagnetometerObservation(JSONObject json) throws JSONException {
        super(json);
        JSONArray magnetometerData = json.getJSONArray(KEY_MAGN_DATA);
        // fromJsonArray returns null for an empty inner array, and getJSONArray throws
        // JSONException when an index is missing.
        double[] x = fromJsonArray(magnetometerData.getJSONArray(0));
        double[] y = fromJsonArray(magnetometerData.getJSONArray(1));
        double[] z = fromJsonArray(magnetometerData.getJSONArray(2));
        double[][] data = new double[3][];
        data[0] = x;
        data[1] = y;
        data[2] = z;
        mMagnData = data;
    }

    public MagnetometerObservation(long timeRecorded, double[][] data) {
        // No vendor or time zone is recorded here, so serialization falls back to the device's
        // default zone.
        super(timeRecorded);
        mMagnData = data;
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.MAGNETOMETER;
    }

    @Override
    public JSONObject toJson(JSONObject observationJson) throws JSONException {
        if(observationJson == null){
            observationJson = new JSONObject();
        }

        double[] xData = mMagnData[0];
        double[] yData = mMagnData[1];
        double[] zData = mMagnData[2];

        JSONArray magnData = new JSONArray();
        magnData.put(toJsonArray(xData));
        magnData.put(toJsonArray(yData));
        magnData.put(toJsonArray(zData));
        observationJson.put(KEY_MAGN_DATA, magnData);

        return super.toJson(observationJson);
    }
}
