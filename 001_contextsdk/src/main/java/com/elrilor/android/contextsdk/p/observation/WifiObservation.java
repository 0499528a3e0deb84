/*
 * Holds the readings of one WiFi scan as an Observation, built either from live ScanResults or
 * from stored JSON. toJson writes the readings back under the same "wifiReadings" key, so the JSON
 * constructor and toJson round-trip. Each reading converts itself through WifiReading, and the
 * base class handles the shared fields.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access points of one WiFi scan.
 */
public class WifiObservation extends Observation {
    private static final String KEY_WIFI_READINGS = "wifiReadings";

    private final List<WifiReading> mWifiResults = new ArrayList<>();

    public WifiObservation(List<ScanResult> scanResults) {
        super();
        for (ScanResult scanResult : scanResults) {
            mWifiResults.add(new WifiReading(scanResult));
        }
    }

    public WifiObservation(JSONObject json) throws JSONException {
        super(json);
        // getJSONArray throws JSONException when the key is missing, so stored JSON without
        // readings cannot build an observation.
        JSONArray readings = json.getJSONArray(KEY_WIFI_READINGS);
        for (int i = 0; i < readings.length(); i++) {
            mWifiResults.add(new WifiReading(readings.getJSONObject(i)));
        }
    }

    public List<WifiReading> getWifiResults() {
        // Returns the held list itself, so a caller's changes change this observation.
        return mWifiResults;
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.WIFI;
    }

    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        // A null argument starts a fresh object; the tests call toJson(null).
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        JSONArray readings = new JSONArray();
        for (WifiReading reading : mWifiResults) {
            readings.put(reading.toJson());
        }
        jsonData.put(KEY_WIFI_READINGS, readings);
        // The readings go in first, then super.toJson adds the shared fields to the same object.
        return super.toJson(jsonData);
    }
}
