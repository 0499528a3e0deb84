/*
 * Declares the place operations that a recognizer offers: declaring and confirming visits,
 * favorite places, roles, and creating or modifying places. Most calls return a ResultStatus.
 * getRoleInfo and both getCurrentPlace overloads answer through a PlaceResultListener and return a
 * boolean; createPlace does both.
 */
package com.lge.ia.place;

import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;

/**
 * Recognizes the places the user is at and keeps the user's places on the server.
 */
public interface PlaceRecognizer {

	ResultStatus declareEnteredPlace(Place place);

	ResultStatus registerFavoritePlace(Place place);

	ResultStatus unregisterFavoritePlace(Place place);

	/**
	 * Same operation, naming the place by its uniqueId instead of a Place.
	 */
	ResultStatus unregisterFavoritePlace(String uniqueId);

	void setEventListener(PlaceEventListener placeEventListener);

	void notifyNearPlace(Place place, float meters);

	void notifyLeaveNearPlace(Place place);

	ResultStatus addRole(Place place, String role);

	boolean getRoleInfo(String role, PlaceResultListener placeListener);

	ResultStatus modifyRoleInfo(Place place, String role);

	ResultStatus removeRole(Place place, String role);

	ResultStatus changeCurrentPlace(Place oldPlace, Place newPlace);

	/**
	 * Acts on a logged visit named by placeLogId rather than on the current place.
	 */
	ResultStatus changePlaceLog(String placeLogId, Place place);

	ResultStatus confirmCurrentPlace(Place place, boolean flag);

	/**
	 * The flag gives the confirmation answer for that logged visit.
	 */
	ResultStatus confirmPlaceLog(String placeLogId, boolean flag);

	ResultStatus createPlace(Place place, PlaceResultListener listener);

	ResultStatus modifyPlace(Place place);

	boolean getCurrentPlace(PlaceResultListener placeResultListener);

	/**
	 * Overload that takes explicit coordinates; the other takes none.
	 */
	boolean getCurrentPlace(double latitude, double longitude, PlaceResultListener placeResultListener);
}
