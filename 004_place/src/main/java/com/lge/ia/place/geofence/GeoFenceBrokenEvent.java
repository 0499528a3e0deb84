package com.lge.ia.place.geofence;

/**
 * Told when the user enters the first fenced place, and when the user has left the last one.
 */
public interface GeoFenceBrokenEvent {
	void notifyGeoFenceBroken();

	void notifyGeoFenceOut();
}
