package com.lge.ia.place.listener;

import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;

import java.util.List;

/**
 * The app's listener for place events.
 */
public interface PlaceEventListener {

	void onEntered(List<Place> places, float meters);

	/**
	 * @param nextPlaces the places the user likely goes to next, or null
	 */
	void onLeaved(Place place, List<Place> nextPlaces);

	void onGoingTo(Place place);

	void onAboutToLeave(Place place);

	void onCommute(Place startingPlace, Place endingPlace);

	void onRegisteredFavoritePlace(Place place, ResultStatus resultStatus);

	void onDetectRoleChanged(List<Place> places);

	void onNewFrequentlyVisitedPlace(List<Place> places);
}
