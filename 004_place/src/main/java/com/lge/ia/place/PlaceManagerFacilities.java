package com.lge.ia.place;

/**
 * The device services that the place manager hands to the recognizer.
 */
public interface PlaceManagerFacilities {

	RESTTransactor getServerHttpTransactor();

	LocationProvider getLocationProvider();

	ActivitySensor getActivitySensor();

	WIFISensor getWIFISensor();

	MovementSensor getMovementSensor();
}
