package com.lge.ia.place.commute;

import com.lge.ia.place.type.Place;

/**
 * The listener interface for receiving placeEvent events.
 * The class that is interested in processing a placeEvent
 * event implements this interface, and the object created
 * with that class is registered with a component using the
 * component's addPlaceEventListener method. When
 * the placeEvent event occurs, that object's appropriate
 * method is invoked.
 *
 */
public interface PlaceEventNotifier {
	
	/**
	 * Notify enter event.
	 *
	 * @param place the place
	 */
	void notifyEnterEvent(Place place);
	
	/**
	 * Notify leave event.
	 *
	 * @param place the place
	 */
	void notifyLeaveEvent(Place place);
}
