package com.lge.ia.place;

import com.lge.ia.place.type.WifiInfo;

/**
 * Scans the Wi-Fi access points around the user.
 */
public interface WIFISensor {

	void request(ScanResultListener listener);

	public interface ScanResultListener {
		void onScan(WifiInfo wifiInfo);
	}
}
