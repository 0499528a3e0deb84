/*
 * One access point's BSSID and signal level, read from a ScanResult or from JSON, and written back
 * under the same "bssid" and "level" keys.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.net.wifi.ScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access point seen in a WiFi scan: its BSSID and signal level in dBm.
 */
public class WifiReading {
    private static final String KEY_BSSID = "bssid";
    private static final String KEY_LEVEL = "level";

    private final String mBssid;
    private final int mLevel;

    public WifiReading(ScanResult scanResult) {
        mBssid = scanResult.BSSID;
        mLevel = scanResult.level;
    }

    public WifiReading(JSONObject json) throws JSONException {
        // Both keys are required: getString and getInt throw JSONException when a key is missing
        // or cannot be converted.
        mBssid = json.getString(KEY_BSSID);
        mLevel = json.getInt(KEY_LEVEL);
    }

    public String getBssid() {
        return mBssid;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Package-private; WifiObservation calls it once for each reading of its scan.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_BSSID, mBssid);
        json.put(KEY_LEVEL, mLevel);
        return json;
    }
}
