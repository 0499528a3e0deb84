package com.lge.ia.place.facility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.lge.ia.place.WIFISensor;
import com.lge.ia.place.type.ScanResult;
import com.lge.ia.place.type.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFISensor over WifiManager: starts a scan and answers every waiting listener with its
 * results. When Android refuses the scan (Wi-Fi off, or too many scans), it answers at once with
 * the latest results Android holds.
 */
public class AndroidWIFISensor implements WIFISensor {
	private final Context context;
	private final WifiManager wifiManager;
	private final List<ScanResultListener> listeners = new ArrayList<ScanResultListener>();

	public AndroidWIFISensor(Context context) {
		this.context = context.getApplicationContext();
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void request(ScanResultListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
			if (listeners.size() > 1) {
				return;
			}
		}
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		if (!wifiManager.startScan()) {
			answer();
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			answer();
		}
	};

	private void answer() {
		List<ScanResultListener> waiting;
		synchronized (listeners) {
			if (listeners.isEmpty()) {
				return;
			}
			waiting = new ArrayList<ScanResultListener>(listeners);
			listeners.clear();
			// Inside the lock, so a request that comes after the clear registers again afterwards.
			context.unregisterReceiver(receiver);
		}
		List<ScanResult> scanResults = new ArrayList<ScanResult>();
		for (android.net.wifi.ScanResult s : wifiManager.getScanResults()) {
			scanResults.add(new ScanResult(s.BSSID, s.SSID, s.frequency, s.level));
		}
		WifiInfo wifiInfo = WifiInfo.newWifiInfo(System.currentTimeMillis(), scanResults);
		for (ScanResultListener listener : waiting) {
			listener.onScan(wifiInfo);
		}
	}
}
