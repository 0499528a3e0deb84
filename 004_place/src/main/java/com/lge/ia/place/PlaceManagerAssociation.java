package com.lge.ia.place;

import com.lge.ia.place.location.logging.LocationAndSensorLogger;

/**
 * What a recognizer gives the place manager, and takes from it.
 */
public interface PlaceManagerAssociation {

	void setPlaceManagerFacilities(PlaceManagerFacilities placeManagerFacilities);

	PlaceManagerFacilities getPlaceManagerFacilities();

	PlaceSearcher getPlaceSearcher();

	UserPlaceInformant getUserPlaceInformant();

	GeoFenceObserver.Criteria getGeoFenceObserverCriteria();

	LocationAndSensorLogger.Criteria getLocationAndSensorLoggingCriteria();
}
