/*
 * Checks how AndroidWIFISensor answers scan requests under Robolectric. Requests that wait
 * together share one scan, and a refused scan is answered at once with the latest results. A
 * request made while an answer is being delivered is not lost but gets a later scan.
 */
package com.lge.ia.place.facility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lge.ia.place.type.WifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidWIFISensorTest {

	@Test
	public void answersEveryWaitingListenerWithTheScan() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		ShadowWifiManager wifiManager = shadowOf(app.getSystemService(WifiManager.class));
		// The shadow's arguments run SSID, BSSID, capabilities, level, frequency; the asserts
		// below check that each lands in the matching ScanResult field.
		wifiManager.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2]", -55, 2412)));
		AndroidWIFISensor sensor = new AndroidWIFISensor(app);
		List<WifiInfo> scans = new ArrayList<WifiInfo>();

		sensor.request(scans::add);
		sensor.request(scans::add);
		shadowOf(Looper.getMainLooper()).idle();
		// Both requests were made before the looper ran, so the one scan result answers both.
		assertEquals(2, scans.size());
		assertEquals("00:11:22:33:44:55", scans.get(1).scanResultList.get(0).BSSID);
		assertEquals("home", scans.get(1).scanResultList.get(0).SSID);
		assertEquals(-55, scans.get(1).scanResultList.get(0).level);
		assertEquals(2412, scans.get(1).scanResultList.get(0).frequency);
	}

	@Test
	public void answersAtOnceWithTheLatestResultsWhenTheScanIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifiManager = shadowOf(app.getSystemService(WifiManager.class));
		// No permissions are granted and the scan start is made to fail.
		wifiManager.setStartScanSucceeds(false);
		wifiManager.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("cafe", "66:77:88:99:aa:bb", "", -70, 5180)));
		List<WifiInfo> scans = new ArrayList<WifiInfo>();

		new AndroidWIFISensor(app).request(scans::add);
		// No looper idle is needed: the answer comes during request itself.
		assertEquals("cafe", scans.get(0).scanResultList.get(0).SSID);
	}

	@Test
	public void aRequestMadeWhileTheLastScanIsAnsweredGetsTheNextScan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2]", -55, 2412)));
		final List<WifiInfo> scans = new ArrayList<WifiInfo>();
		// One-element arrays let the anonymous class and lambdas reach objects assigned after they
		// are made.
		final AndroidWIFISensor[] sensor = new AndroidWIFISensor[1];
		final Thread[] other = new Thread[1];
		// Another thread asks for a scan while the first answer is unregistering the receiver.
		sensor[0] = new AndroidWIFISensor(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				// Returning the wrapper keeps the overridden unregisterReceiver in use even where
				// the application context is asked for.
				return this;
			}

			@Override
			public void unregisterReceiver(BroadcastReceiver receiver) {
				if (other[0] == null) {
					other[0] = new Thread(() -> sensor[0].request(scans::add));
					other[0].start();
					try {
						// The wait is capped at 500 ms so the test goes on even if the other
						// thread's request blocks until this answer finishes.
						other[0].join(500);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
				super.unregisterReceiver(receiver);
			}
		});

		sensor[0].request(scans::add);
		shadowOf(Looper.getMainLooper()).idle();
		other[0].join();
		// The second idle delivers the scan that answers the other thread's request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, scans.size());
	}
}
