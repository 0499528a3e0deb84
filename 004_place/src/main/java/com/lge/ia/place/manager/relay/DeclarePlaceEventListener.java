package com.lge.ia.place.manager.relay;

import com.lge.ia.place.type.Place;

/**
 * Told by GeoFenceManager when the user has entered a fenced place.
 */
public interface DeclarePlaceEventListener {
	void onTime2DeclareEnteredPlace(Place place);
}
