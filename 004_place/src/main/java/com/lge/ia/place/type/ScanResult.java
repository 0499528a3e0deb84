package com.lge.ia.place.type;

/**
 * One access point seen in a Wi-Fi scan.
 */
public class ScanResult {
	public String BSSID;
	public String SSID;
	public int frequency;
	public int level;

	public ScanResult(String BSSID, String SSID, int frequency, int level) {
		this.BSSID = BSSID;
		this.SSID = SSID;
		this.frequency = frequency;
		this.level = level;
	}
}
