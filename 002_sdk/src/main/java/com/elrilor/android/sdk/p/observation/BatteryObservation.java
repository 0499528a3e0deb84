/*
 * Turns a battery status reading into an observation holding the maximum level, current level and
 * plug source, plus the time of the reading. It is built either from a battery-status Intent,
 * which is checked and stamped with the current time, or from explicit values with a given time
 * and time zone. The overrides supply the JSON payload, the time, the type name and a null sensor
 * vendor and version.
 */
package com.elrilor.android.sdk.p.observation;

import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryObservation extends Observation {
    private static final String OBSERVATION_TYPE = "Battery";

    private static final String KEY_MAX = "maxLevel";
    private static final String KEY_LEVEL = "currentLevel";
    private static final String KEY_CHARGING_TYPE = "chargingType";

    private final int mPlugged;
    private final int mLevel;
    private final int mMax;
    private final long mTimestamp;


    public BatteryObservation(Intent batteryStatus) {
        // Passes a null time zone to the base class. The cast selects the String constructor,
        // because a bare null would be ambiguous next to the JSONObject constructor.
        super((String) null);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int max = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // -1 is the default given to getIntExtra, so it marks an extra that is absent from the
        // Intent. If any of the three is missing, construction fails.
        if ((plugged == -1) || (level == -1) || (max == -1)) {
            throw new IllegalArgumentException("Intent missing value for plugged, level, or max: " + plugged + " / " + level + " / " + max);
        }

        mPlugged = plugged;
        mLevel = level;
        mMax = max;
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * Stores the values as given, without the -1 check, and uses the passed time instead of the
     * clock.
     */
    public BatteryObservation(int plugged, int level, int max, long timeStamp, String timeZone) {
        super(timeZone);
        mPlugged = plugged;
        mLevel = level;
        mMax = max;
        mTimestamp = timeStamp;
    }

    @Override
    public JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        // Levels are written as strings. For example, level 57 on scale 100 gives
        // "currentLevel":"57" and "maxLevel":"100".
        jsonData.put(KEY_MAX, String.valueOf(mMax));
        jsonData.put(KEY_LEVEL, String.valueOf(mLevel));
        jsonData.put(KEY_CHARGING_TYPE, getChargingType());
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

    private String getChargingType() {
        // Only the single plug constants match. 0 means running on battery and yields an empty
        // string. Any other value, including -1 passed to the second constructor, yields UNKNOWN.
        switch (mPlugged) {
            case (0):
                return "";
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "WIRELESS";
            default:
                return "UNKNOWN";
        }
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
