package com.lge.ia.place;

import android.location.Location;

import com.lge.ia.place.type.LocationAccuracy;

/**
 * Gives the user's position.
 */
public interface LocationProvider {

	/**
	 * Answers once: with a new fix, or with getLastLocation() when none comes within timeoutMs.
	 */
	void requestLocation(LocationAccuracy accuracy, int timeoutMs, LocationEventListener listener);

	/**
	 * @return the newest known fix; never null: without one, a Location whose provider is "unknown"
	 */
	Location getLastLocation();

	public interface LocationEventListener {
		void onLocation(Location location);
	}
}
