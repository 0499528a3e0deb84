package com.elrilor.android.sdk;

import android.util.Log;

import com.elrilor.android.sdk.p.db.AROObservationUploader;
import com.elrilor.android.sdk.p.db.ObservationDb;
import com.elrilor.android.sdk.p.observation.LocationObservation;
import com.elrilor.android.sdk.p.observation.Observation;
import com.elrilor.android.sdk.p.observation.WifiObservation;
import com.lge.ia.place.location.logging.LocationAndSensorLogger;
import com.lge.ia.place.type.BatteryInfo;
import com.lge.ia.place.type.Location;
import com.lge.ia.place.type.SensorInfo;
import com.lge.ia.place.type.WifiInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is the LGE Place SDK's class for receiving observation data,
 * in order to send it up to ARO.
 *
 */
public class AROObservationReceiver implements LocationAndSensorLogger.LocationAndSensorLoggingListener {
	
	private static final String TAG = "AROObservationReceiver";
	
	private static final boolean DEBUG = true;
	
	//CONSTRUCTOR ARGS
	private final AROPlaceRecognizer mAROPlaceRecognizer;
	
	/**
	 * Constructor 
	 * @param aroPlaceRecognizer
	 */
	public AROObservationReceiver(final AROPlaceRecognizer aroPlaceRecognizer) {
		
		mAROPlaceRecognizer = aroPlaceRecognizer;
	}

	/**
	 * LGE Listener method: on notifyLocationEvent.
	 * Location and sensor events are given to us, and we map them to the AROPlaceRecognizer SDK
	 * Observation format, store them in the observation database and upload them.
	 * 
	 */
	@Override
	public void notifyLocationEvent(
			List<LocationAndSensorLogger.LocationAndSensorInfo> observationData) {
		
		// A null or empty batch returns here, so nothing is stored and no upload is started.
		if (observationData == null || observationData.isEmpty()) {
			Log.w(TAG, "No observation data passed to notifyLocationEvent");
			return;
		}
		
		if(DEBUG) {
			Log.d(TAG, "Called notifyLocationEvent with this many items: " + observationData.size());
		}
		
		//Put any raw observations here, for later uploading
		List<Observation> currentObservations = new ArrayList<Observation>(observationData.size());
		
		//For each observation...
		
		for (LocationAndSensorLogger.LocationAndSensorInfo lass : observationData) {
			
			// Each item may carry any subset of readings. Every non-null one becomes its own
			// Observation, so one item yields zero to six observations.
			Location loc = lass.getLocation();
			if (loc != null) {
				currentObservations.add(getLocationObservationFromLgeLocation(loc));
			}
			
			SensorInfo baro = lass.getBarometerInfo();
			if (baro != null) {
				currentObservations.add(Utils.getObservationFromSensorInfo(baro));
			}
			SensorInfo light = lass.getLightInfo();
			if (light != null) {
				currentObservations.add(Utils.getObservationFromSensorInfo(light));
			}
			SensorInfo prox = lass.getProximityInfo();
			if (prox != null) {
				currentObservations.add(Utils.getObservationFromSensorInfo(prox));
			}
			
			BatteryInfo batt = lass.getBatteryInfo();
			if (batt != null) {
				currentObservations.add(Utils.getBatteryObservationFromBatteryInfo(batt));
			}
			
			
			WifiInfo wifi = lass.getWifiInfo();
			if (wifi != null) {
				List<com.lge.ia.place.type.ScanResult> lgeScanResultList = wifi.scanResultList;
				List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
				// Scan results whose JSON conversion returns null are dropped, and the rest keep
				// their scan order.
				for(com.lge.ia.place.type.ScanResult scanresult : lgeScanResultList) {
					JSONObject jsonObject = WifiObservation.getJSONObjectForScanResult(scanresult);
					if (jsonObject != null) {
						jsonObjectList.add(jsonObject);
					}
				}

				// A WifiObservation is added even when every scan result was dropped, and it then
				// carries an empty list.
				WifiObservation wifiObservation = new WifiObservation(jsonObjectList, wifi.timeZone);
				
				currentObservations.add(wifiObservation);
			}
		}
		
		//Add these observations to the database, then upload everything stored
		ObservationDb.addObservations(mAROPlaceRecognizer.getContext(), currentObservations);
		// This runs after storing so that this batch is part of the upload. An upload is triggered
		// on every non-empty batch.
		AROObservationUploader.uploadAllObservations(mAROPlaceRecognizer);
	}

	/**
	 * Convert a single LGE Location class to be an Android location class,
	 * wrapped in a LocationObservation.
	 */
	private LocationObservation getLocationObservationFromLgeLocation(Location lgeLoc) {
		
		// create an android location
		android.location.Location searchLocation = new android.location.Location(lgeLoc.provider);
		
		// push the data from the LGE object to the Android object
		searchLocation.setAccuracy(lgeLoc.accuracy);
		searchLocation.setAltitude(lgeLoc.altitude);
		searchLocation.setBearing(lgeLoc.bearing);
		searchLocation.setSpeed(lgeLoc.speed);
		
		searchLocation.setLatitude(lgeLoc.latitude);
		searchLocation.setLongitude(lgeLoc.longitude);
		// setTime expects milliseconds since the epoch, so timeStamp is passed through unscaled
		// and must already be in that unit.
		searchLocation.setTime(lgeLoc.timeStamp);
		
		// The time zone travels beside the Android Location, which has no field for it.
		return new LocationObservation(searchLocation, lgeLoc.timeZone);
	}
}
