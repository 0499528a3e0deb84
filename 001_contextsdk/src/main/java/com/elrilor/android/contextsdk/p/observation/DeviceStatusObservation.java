/*
 * Captures a snapshot of airplane mode, screen state, Wi-Fi state and the enabled flag of each
 * location provider. It gets them either by querying system services at construction or by reading
 * them back from JSON. The fields are final and set once, and toJson writes them under the same
 * keys the JSON constructor reads before handing the object to the base class. Wi-Fi state has
 * three values: null means it could not be read, and that null survives a round trip because the
 * key is left out.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.elrilor.android.contextsdk.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the airplane mode, screen, wifi and location provider status of
 * the device.
 * 
 */
public class DeviceStatusObservation extends Observation {

	private static final String KEY_LOCATION_PROVIDERS = "locationProviders";
	private static final String KEY_SCREEN_IS_ON = "screenIsOn";
	private static final String KEY_AIRPLANE_MODE_ON = "airplaneModeOn";
	private static final String KEY_WIFI_ENABLED = "wifiIsEnabled";
	private static final String TAG = "DeviceStatusObservation";
	private final boolean mAirplaneModeIsOn;
	private final boolean mScreenIsOn;
	/**
	 * Null when the app lacks ACCESS_WIFI_STATE, otherwise true or false.
	 */
	private final Boolean mWifiEnabled;
	/**
	 * Keyed by provider name; disabled providers are kept with a false value.
	 */
	private final Map<String, Boolean> mLocationProviders;

	/**
	 * This a constructor that stores the device status
	 * @param context
	 * @param locationTimeZone
	 */
	public DeviceStatusObservation(Context context, String locationTimeZone) {
		super(System.currentTimeMillis(), locationTimeZone);
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mAirplaneModeIsOn = isInAirplaneMode(context);
		mScreenIsOn = pm.isScreenOn();
		
		// checkCallingOrSelfPermission passes if either this app or the process calling into it
		// holds the permission.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A missing WifiManager is recorded as false, not null, so null stays reserved for a
			// missing permission.
			mWifiEnabled = (wm != null) && wm.isWifiEnabled();
		} else {
			mWifiEnabled = null;
		}
		
		mLocationProviders = new HashMap<String, Boolean>();
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// getAllProviders lists every known provider whether enabled or not, so each one gets an
		// entry.
		List<String> providers = lm.getAllProviders();
		for (String provider : providers) {
			mLocationProviders.put(provider, lm.isProviderEnabled(provider));
		}
	}

	/**
	 * Constructor
	 * @param json
	 * @throws JSONException
	 */
	public DeviceStatusObservation(JSONObject json) throws JSONException {
		super(json);
		mAirplaneModeIsOn = json.getBoolean(KEY_AIRPLANE_MODE_ON);
		mScreenIsOn = json.getBoolean(KEY_SCREEN_IS_ON);
		// An absent key is the JSON form of null; the airplane, screen and provider keys are
		// required and throw JSONException when missing.
		if (json.has(KEY_WIFI_ENABLED)) {
			mWifiEnabled = json.getBoolean(KEY_WIFI_ENABLED);
		} else {
			mWifiEnabled = null;
		}
		
		mLocationProviders = new HashMap<String, Boolean>();
		JSONObject providersJson = json.getJSONObject(KEY_LOCATION_PROVIDERS);
		Iterator<String> providersIterator = providersJson.keys();
		while (providersIterator.hasNext()) {
			String provider = providersIterator.next();
			boolean isEnabled = providersJson.getBoolean(provider);
			mLocationProviders.put(provider, isEnabled);
		}
	}

	/**
	 * This method converts the device status data into JSON objects
	 * @param jsonData
	 * @return
	 * @throws JSONException
	 */
	@Override
	public JSONObject toJson(JSONObject jsonData) throws JSONException {
		if (null == jsonData) {
			jsonData = new JSONObject();
		}
		jsonData.put(KEY_AIRPLANE_MODE_ON, mAirplaneModeIsOn);
		jsonData.put(KEY_SCREEN_IS_ON, mScreenIsOn);
		if (null != mWifiEnabled) {
			jsonData.put(KEY_WIFI_ENABLED, mWifiEnabled);
		}
		JSONObject providers = new JSONObject();
		// HashMap iteration order is unspecified, so provider order in the output may differ
		// between runs.
		for (Map.Entry<String, Boolean> entry : mLocationProviders.entrySet()) {
			providers.put(entry.getKey(), entry.getValue());
		}
		jsonData.put(KEY_LOCATION_PROVIDERS, providers);
		return super.toJson(jsonData);
	}

	/**
	 * This method returns the observation
	 * @return
	 */
	@Override
	public ObservationFactory.ObservationType getObservationType() {
		return ObservationFactory.ObservationType.DEVICE_STATUS;
	}

	/**
	 * This method checks whether the device is in airplane mode, treating a
	 * NullPointerException on older platforms as "not in airplane mode".
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private static boolean isInAirplaneMode(Context context) {
		// From API 17 the setting is read through Settings.Global; both branches default to 0,
		// meaning off, when the setting is unset.
		if (Build.VERSION.SDK_INT >= 17) {
			String airplaneMode = Settings.Global.AIRPLANE_MODE_ON;
			return Settings.Global.getInt(context.getContentResolver(),
					airplaneMode, 0) != 0;
		} else {
			try {
				String airplaneMode = Settings.System.AIRPLANE_MODE_ON;
				return Settings.System.getInt(context.getContentResolver(),
						airplaneMode, 0) != 0;
			} catch (NullPointerException e) {
				// A NullPointerException from the older lookup is logged only when collector
				// debugging is on, then reported as not in airplane mode.
				if (SdkConfig.shouldDebugCollectors()) {
					Log.w(TAG,
							"Failed to determine if device is in airplane mode: "
									+ e.getMessage());
				}
				return false;
			}
		}
	}
}
