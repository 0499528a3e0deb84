/*
 * Takes a one-time snapshot of device state at construction: airplane mode, whether the screen is
 * on, whether Wi-Fi is enabled, and the enabled state of each location provider. All values are
 * read from system services in the constructor and kept in final fields. Serialising later
 * therefore reports the state at construction time, not the current state. toPartialJSONObject
 * writes the three flags plus a nested provider object, and the sensor vendor and version are
 * null.
 */
package com.elrilor.android.sdk.p.observation;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatusObservation extends Observation {
    private static final String TAG = "DeviceStatusObservation";
    private static final String OBSERVATION_TYPE = "deviceStatus";

    private static final String KEY_AIRPLANE_MODE_ON = "airplaneModeOn";
    private static final String KEY_SCREEN_IS_ON = "screenIsOn";
    private static final String KEY_WIFI_ENABLED = "wifiIsEnabled";
    private static final String KEY_LOCATION_PROVIDERS = "locationProviders";

    private final long mTimestamp;
    private final boolean mAirplaneModeIsOn;
    private final boolean mScreenIsOn;
    private final boolean mWifiEnabled;
    private final Map<String, Boolean> mLocationProviders;

    public DeviceStatusObservation(Context context, String timezone) {
        super(timezone);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mAirplaneModeIsOn = isInAirplaneMode(context);
        mScreenIsOn = pm.isScreenOn();
        mTimestamp = System.currentTimeMillis();

        // Wifi
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager is reported as Wi-Fi disabled rather than causing a failure.
        mWifiEnabled = ((wm != null) && wm.isWifiEnabled());

        // Location Providers
        mLocationProviders = new HashMap<String, Boolean>();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists providers whether or not they are enabled, so each one gets an
        // entry with its flag, such as gps→true and network→false.
        List<String> providers = lm.getAllProviders();
        for (String provider : providers) {
            mLocationProviders.put(provider, lm.isProviderEnabled(provider));
        }
    }

    @Override
    public JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put(KEY_AIRPLANE_MODE_ON, mAirplaneModeIsOn);
        jsonData.put(KEY_SCREEN_IS_ON, mScreenIsOn);
        jsonData.put(KEY_WIFI_ENABLED, mWifiEnabled);

        // Copies the map into a nested object such as {"gps":true,"network":false}. Because the
        // source is a HashMap, key order is not fixed.
        JSONObject providers = new JSONObject();
        for (Map.Entry<String, Boolean> entry : mLocationProviders.entrySet()) {
            providers.put(entry.getKey(), entry.getValue());
        }

        jsonData.put(KEY_LOCATION_PROVIDERS, providers);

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

    /**
     * The warning is suppressed for Settings.System.AIRPLANE_MODE_ON, which the platform
     * deprecated in favour of Settings.Global.
     */
    @SuppressWarnings("deprecation")
    private static boolean isInAirplaneMode(Context ctx) {
        try {
            String airplaneModeKey = Settings.System.AIRPLANE_MODE_ON;

            // A missing setting falls back to 0 and reads as off. Any nonzero value counts as on.
            int modeOn = Settings.System.getInt(ctx.getContentResolver(), airplaneModeKey, 0);

            return (modeOn != 0);
        } catch (NullPointerException e) {
            Log.w(TAG, "Failed to determine if device is in airplane mode: " + e.getMessage());
            return false;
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
