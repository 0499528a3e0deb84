package com.elrilor.android.sdk;

import android.content.Context;

import com.elrilor.android.sdk.p.db.ObservationDb;
import com.elrilor.android.sdk.p.observation.Observation;
import com.elrilor.android.sdk.p.observation.WifiObservation;
import com.elrilor.android.sdk.p.observation.collector.AbstractCollector;
import com.lge.ia.place.MicSensor;
import com.lge.ia.place.WIFISensor;
import com.lge.ia.place.type.WifiInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stores Wi-Fi scans and collector observations locally. Nothing here starts an upload, unlike
 * AROObservationReceiver.
 */
public class AROSensorReceiver implements 
		MicSensor.MicRecordedListener, 
		WIFISensor.ScanResultListener,
		AbstractCollector.OnNewObservationListener {
	
	private Context mContext;
	
	public AROSensorReceiver(Context context) {
		mContext = context;
	}
	
	@Override
	public void onScan(WifiInfo wifiInfo) {
		
		List<Observation> lgeWifiObservationList = new ArrayList<Observation>();		
		
		if (wifiInfo != null) {
			List<com.lge.ia.place.type.ScanResult> lgeScanResultList = wifiInfo.scanResultList;
			List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
			for(com.lge.ia.place.type.ScanResult scanresult : lgeScanResultList) {
				JSONObject jsonObject = WifiObservation.getJSONObjectForScanResult(scanresult);
				if (jsonObject != null) {
					jsonObjectList.add(jsonObject);
				}
			}

			WifiObservation wifiObservation = new WifiObservation(jsonObjectList, wifiInfo.timeZone);
			
			lgeWifiObservationList.add(wifiObservation);
		}
		
		// This is reached even when wifiInfo is null, in which case an empty list is passed.
		ObservationDb.addObservations(mContext, lgeWifiObservationList);
	}

	@Override
	public void onRecorededData(ByteArrayOutputStream byteArrayOutputStream) {
		// Recorded data is ignored
	}
	
	/**
	 * This method will be called when a new observation has been collected, for the AbstractCollector implementation.
	 * Given the new observation, add it to the Database, then tell the Collector to stop collecting.
	 * @param collector the collector that the new observation came from
	 * @param observation the new observation
	 */
	@Override
	public void onNewObservation(AbstractCollector collector, Observation observation) {
		
		List<Observation> lgeObservationList = new ArrayList<Observation>();
		
		if (observation != null) {
		
			lgeObservationList.add(observation);
		}
		
		// A null observation still reaches the database call as an empty list, and the collector
		// is stopped either way.
		ObservationDb.addObservations(mContext, lgeObservationList);
		
		// Collection stops as soon as one observation arrives, rather than gathering several.
		collector.stopCollecting();
	}

	/**
	 * This method will be called when no new observations will occur, for the AbstractCollector implementation.
	 * Tells the collector to stop collecting.
	 * @param collector the collector to stop collecting from
	 */
	@Override
	public void onObservationFinished(AbstractCollector collector) {
		collector.stopCollecting();
	}
}
