package com.lge.ia.place;

import android.location.Location;

/**
 * Watches circular fences and reports when the user enters or leaves one.
 */
public interface GeoFencer {

	/**
	 * @return the request id of the new fence, or null when it could not be registered
	 */
	String register(GeoFencerEventListener listener, String alias, Location center, float radiusMeter);

	void unregister(String requestId);

	int getMaxGeofences();

	public interface GeoFencerEventListener {
		void onEntered(String requestId, String alias, Location location);

		void onLeaved(String requestId, String alias, Location location);

		void onRegistered(String requestId, String alias, Location location, boolean succeed);
	}
}
