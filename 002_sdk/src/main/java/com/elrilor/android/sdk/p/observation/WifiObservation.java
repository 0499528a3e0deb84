/*
 * Callers turn each ScanResult into a small JSON object with getJSONObjectForScanResult and pass
 * the list to the constructor. The payload is that list, written as the "wifiReadings" array.
 * Unlike the single-sensor observations, the time is taken when the object is built, and the
 * vendor and version are null.
 */
package com.elrilor.android.sdk.p.observation;

import com.lge.ia.place.type.ScanResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access points of one Wi-Fi scan.
 */
public class WifiObservation extends Observation {
    private static final String OBSERVATION_TYPE = "Wifi";
    private static final String KEY_WIFI_READINGS = "wifiReadings";
    private static final String KEY_BSSID = "bssid";
    private static final String KEY_LEVEL = "level";

    private final List<JSONObject> mReadings;
    private final long mTimestamp;

    /**
     * @param readings one object per access point, from getJSONObjectForScanResult
     */
    public WifiObservation(List<JSONObject> readings, String timezone) {
        super(timezone);
        mReadings = readings;
        // This is the time the object was built, not the scan's own time, so any delay between the
        // scan and building this object shifts it.
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * The reading of one access point, or null when it can't be written as JSON.
     */
    public static JSONObject getJSONObjectForScanResult(ScanResult scanResult) {
        try {
            JSONObject reading = new JSONObject();
            reading.put(KEY_BSSID, scanResult.BSSID);
            reading.put(KEY_LEVEL, scanResult.level);
            return reading;
        } catch (JSONException e) {
            // Returns null instead of throwing, so one result that can't be written needn't abort
            // the whole scan.
            return null;
        }
    }

    @Override
    protected JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        // mReadings is the caller's own list, not a copy, so the array reflects any change the
        // caller made to it before this call.
        jsonData.put(KEY_WIFI_READINGS, new JSONArray(mReadings));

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
        // A scan has no single sensor, so both the vendor and the version are null.
        return null;
    }

    @Override
    protected String getSensorVersion() {
        return null;
    }
}
