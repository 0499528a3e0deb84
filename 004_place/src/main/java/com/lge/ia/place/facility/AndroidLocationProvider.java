/*
 * Answers a one-off location request with the first fix from the best enabled provider or, if the
 * timeout fires first, with the newest last-known location among the enabled providers. Each call
 * makes its own Request, which is both the location listener and the timeout task. Whichever runs
 * first answers the caller and tears down the other. Updates and the timeout both run on the main
 * looper, so the Request's flag is only touched on that thread.
 */
package com.lge.ia.place.facility;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lge.ia.place.LocationProvider;
import com.lge.ia.place.type.LocationAccuracy;
import com.lge.ia.util.Log;

/**
 * LocationProvider over Android's LocationManager. Answers on the main looper.
 */
public class AndroidLocationProvider implements LocationProvider {
	private static final String TAG = AndroidLocationProvider.class.getSimpleName();

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AndroidLocationProvider(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void requestLocation(LocationAccuracy accuracy, int timeoutMs,
			LocationEventListener listener) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accuracy == LocationAccuracy.HIGH ? Criteria.ACCURACY_FINE
				: Criteria.ACCURACY_COARSE);
		// Null when no enabled provider meets the criteria; then no updates are asked for and only
		// the timeout answers.
		String provider = locationManager.getBestProvider(criteria, true);
		Log.d(TAG, "requestLocation - " + provider + ", " + timeoutMs + "ms");
		Request request = new Request(listener);
		if (provider != null) {
			// Zero time and zero distance, so the first fix the provider gets is delivered.
			locationManager.requestLocationUpdates(provider, 0, 0, request, Looper.getMainLooper());
		}
		handler.postDelayed(request, timeoutMs);
	}

	@Override
	public Location getLastLocation() {
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		// With no fix anywhere, this returns a Location whose provider is "unknown" instead of
		// null; LocationAndSensorLogger.store turns that provider back into a null location.
		return last != null ? last : new Location("unknown");
	}

	/**
	 * One request: the first fix answers it, or the timeout does with the last location.
	 */
	private class Request implements LocationListener, Runnable {
		private final LocationEventListener listener;
		private boolean answered;

		Request(LocationEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			answer(location);
		}

		@Override
		public void run() {
			answer(getLastLocation());
		}

		private void answer(Location location) {
			if (answered) {
				return;
			}
			answered = true;
			// Stops further updates and drops the pending timeout; the flag above also drops any
			// call that was already queued.
			locationManager.removeUpdates(this);
			handler.removeCallbacks(this);
			listener.onLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
