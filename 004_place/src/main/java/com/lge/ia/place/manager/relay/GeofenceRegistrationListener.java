package com.lge.ia.place.manager.relay;

/**
 * Told by GeoFenceManager just before it registers a new set of fences.
 */
public interface GeofenceRegistrationListener {
	void onGeofenceRegistration();
}
